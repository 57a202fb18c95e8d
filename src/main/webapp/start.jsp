<%@ page contentType="text/html; charset=UTF-8" %>
<html><body><%= request.getAttribute("OUT_DATA") %></body></html>
