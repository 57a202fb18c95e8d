package com.obdafen.gateware.config.message;

import java.util.LinkedList;

/**
 *  Client infomation list
 */
public class GWClientList {

    /**
     * Shared by every caller through static state; the list is never synchronized, so concurrent
     * adds and reads need outside locking.
     */
    private static LinkedList clients = new LinkedList(); // array of GWClient;

    /**
     * clear all clients infomations;
     *
     */
    public static void clear() {
        clients.clear();
    }

    /**
     * add a new client's infomation;
     * @param client
     */
    public static void addClient(GWClient client) {
        clients.add(client);
    }

    /**
     * get client list size;
     * @return
     */
    public static int size() {
        return clients.size();
    }

    /**
     * get client indexed of index;
     * @param index
     * @return
     */
    public static GWClient getClient(int index) {
        // Out-of-range indexes give null instead of the exception LinkedList.get would throw.
        if ((index < 0 || index >= clients.size())) {
            return null;
        } else
            return (GWClient) clients.get(index);
    }
}
