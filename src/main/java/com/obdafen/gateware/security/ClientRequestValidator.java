/*
 * Checks an incoming request against the access-control list configured for the listening port,
 * and fills an error message as it goes. The constructor looks up that list once.
 * validateRequestMessage copies the configured response header fields and the transaction code
 * into errMsg, looks up the merchant's entry for this transaction, and checks each body field the
 * transaction's request message declares. On an unknown merchant/transaction pair or a rejected
 * field, it writes a response code and message into errMsg's body and throws GWException.
 */
package com.obdafen.gateware.security;

import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.config.acl.ClientACL;
import com.obdafen.gateware.config.acl.ClientsACLConfig;
import com.obdafen.gateware.config.acl.MerchantTxInfo;
import com.obdafen.gateware.config.flow.GWMsgCode;
import com.obdafen.gateware.config.message.GWMessage;
import com.obdafen.gateware.config.message.GWMsgField;
import com.obdafen.gateware.config.message.GWTermMsgConfig;
import com.obdafen.gateware.config.message.GWTransMsg;
import com.obdafen.gateware.exception.GWException;
import com.obdafen.gateware.packetmsg.MessageData;

public class ClientRequestValidator {
  /**
   * Null when the port has no list configured, and then validateRequestMessage checks nothing.
   */
  private ClientACL clientACL = null;
  /**
   * Set by each validateRequestMessage call and read by isAllowedField, so the lookup must run
   * before any field check.
   */
  private MerchantTxInfo mcinfo = null;

  public ClientRequestValidator(String port) {
    clientACL = ClientsACLConfig.getClientACL(port);
  }

  public void validateRequestMessage(MessageData reqMsg, MessageData errMsg) throws GWException {
    if (clientACL != null) {
      String txcode = reqMsg.getHeaderField(GWConstant.C_MSG_CFG_TXCODE);
      String mccode = reqMsg.getBodyField(GWConstant.C_MSG_CFG_MCMERCHANTID);
      GWTransMsg tmsg = GWTermMsgConfig.getMessage(txcode);
      GWMessage msg = tmsg.getRequestMessage();
      // Header fields go in before any check, so errMsg has a full response header whichever error
      // is raised.
      for (int i=0; i<GWTermMsgConfig.getRespHeaderFieldSize(); i++) {
        GWMsgField hfield = GWTermMsgConfig.getRespHeaderField(i);
        errMsg.addHeaderField(hfield.getName(), hfield.getValue());
      }
      errMsg.addHeaderField(GWConstant.C_MSG_CFG_TXCODE, txcode);
      mcinfo = clientACL.getMcInfo(txcode, mccode);
      if (mcinfo != null) {
        // Loops over the fields declared in the request message config, not over the fields the
        // request actually carries.
        for (int i=0; i<msg.getBodyFieldSize(); i++) {
          GWMsgField field = msg.getBodyField(i);
          String fieldValue = reqMsg.getBodyField(field.getName());
          if (!isAllowedField(field.getName(), fieldValue)) {
            // Code and message are written before the throw so the caller can send errMsg back as
            // the reply.
            errMsg.addBodyField(GWConstant.C_MSG_CFG_MCRESPCODE, "E047");
            errMsg.addBodyField(GWConstant.C_MSG_CFG_MCRESPMSG, GWMsgCode.getUpdateMsgInfo("E047", field.getName()));
            throw new GWException("E047", field.getName());
          }
        }
      }
      else {
        // The list has no entry for this transaction code and merchant pair.
        errMsg.addBodyField(GWConstant.C_MSG_CFG_MCRESPCODE, "E048");
        errMsg.addBodyField(GWConstant.C_MSG_CFG_MCRESPMSG, GWMsgCode.getMsgInfo("E048"));
        throw new GWException("E048");
      }
    }
  }

  private boolean isAllowedField(String fieldName, String fieldValue) {
    // With no merchant entry, every field is allowed.
    if (mcinfo != null)
      return mcinfo.isValid(fieldName, fieldValue);
    return true;
  }
}
