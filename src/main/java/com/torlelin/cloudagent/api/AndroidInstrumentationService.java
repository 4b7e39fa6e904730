/*
 * Contract for instrumentation-driven UI actions on one Android device, each call keyed by device
 * id. It dumps the UI, runs operations with checkpoints, identifies elements, reads attributes,
 * clicks, types, sets orientation and security mode, and calls reflection. AndroidDevicesService
 * exposes the same calls with an instrumented prefix. No factory method shown builds a proxy for
 * this interface.
 */
package com.torlelin.cloudagent.api;

import com.torlelin.device.android.instrumentation.Result;
import com.torlelin.image.OperationResult;

import java.io.IOException;

public interface AndroidInstrumentationService{
	  
  public String dump(String deviceId,boolean compressed)
    throws IOException;
  
  public OperationResult operation(
    String deviceId,
    String operation,
    int x,
    int y,
    int timeout,
    int interval,
    String display,
    String... checkpoints);
  
  public void close(String deviceId);  
  
  public Result makeElementVisable(String deviceId, String screenshot,String object,
      int timeout);
  
  public String callReflection(String deviceId, String operation,int timeout,String ARG);
  
  public double getInstrumentationVersion(String deviceId);
   
  public String getAttribute(String deviceId, String screenshot, String obj,
      int timeout, String ARG);
   
  public void nativeClick(String deviceId,String screenshot,String obj,  int timeout);
   
  public void sendKeys(String deviceId,String text, String screenshot,int timeout, String obj);
  
  public void setOrientation(String deviceId, boolean landscape);
  
  public Result identifyElements(String deviceId, String xml, String objectsArray) ;
  
  public Result identifyElement(String deviceId, String xml, String obj,int timeout) ;
  
  public void setSecurityMode(String deviceId, String obj);
  
  /**
   * Takes a commands port and a comma-separated serial list, plus a loopback flag.
   */
  public void initDeviceInstrumentationControl(String deviceId, String ipAddress, String recorderId,int commandsPort, String commaSeparatedSerials, boolean loopback);  
  
}
