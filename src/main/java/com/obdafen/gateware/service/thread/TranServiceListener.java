/*
 * Opens the transaction port: binds a MINA NIO acceptor to the configured port and gives each
 * connection to a TranServiceHandler. service returns once bound, and MINA threads keep accepting.
 * terminate unbinds the acceptor. main loads the XML configuration before starting the listener.
 */
package com.obdafen.gateware.service.thread;

import com.obdafen.gateware.config.XmlConfigLoader;
import com.obdafen.util.PropertiesUtil;

import java.net.InetSocketAddress;

import org.apache.log4j.Logger;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class TranServiceListener
  implements DaemonThread
{

  private Logger logger = Logger.getLogger("TranServiceListener");

  /**
   * Read once from the properties when the listener is constructed.
   */
  private int LISTEN_PORT = PropertiesUtil.getInt("ServiceTranPort");

  private String threadName = "";

  volatile boolean terminated = false;

  private NioSocketAcceptor acceptor = null;

  public String getName() {
    return this.threadName;
  }

  public void setName(String name) {
    this.threadName = name;
  }

  public void terminate() {
    this.terminated = true;
    try {
      // Unbinding stops new connections. Null means service never reached acceptor creation.
      if (this.acceptor != null)
        this.acceptor.unbind();
    }
    catch (Exception ex) {
      ex.printStackTrace();
      this.logger.error("terminate error:" + ex.getMessage());
    }
  }

  public void run() {
    service();
  }

  public void service() {
    try {
      this.acceptor = new NioSocketAcceptor();
      this.acceptor.setReuseAddress(true);
      // Built without a port, so requests on this listener are not checked by
      // ClientRequestValidator.
      this.acceptor.setHandler(new TranServiceHandler());
      this.acceptor.bind(new InetSocketAddress(this.LISTEN_PORT));

      this.logger.info("业务交易端口开始服务...");
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      this.logger.error("service error:" + ex.getMessage());
    }
  }

  public static void main(String[] args)
  {
    String xmlPath = PropertiesUtil.getString("xmlPath");
    XmlConfigLoader.loadConfig(xmlPath);

    TranServiceListener listener = new TranServiceListener();
    listener.service();
  }
}
