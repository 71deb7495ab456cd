/*
 * Plain value holder for one video device, filled field by field by SipClient.listVideoDevices
 * from the library's device list.
 */
package unnamed;

public class VideoDevice {
  /**
   * Library device id, passed to the capture-orientation, stream and default-capture-device calls.
   */
  private int deviceId;
  private String driver;
  private String name;
  private String direction;
  private long caps;

  public int getId() {
    return deviceId;
  }

  public void setId(int id) {
    this.deviceId = id;
  }

  public void setCaps(long caps) {
    this.caps = caps;
  }

  public void setDriver(String driver) {
    this.driver = driver;
  }

  public String getDriver() {
    return driver;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setDirection(String direction) {
    this.direction = direction;
  }

  public String getDirection() {
    return direction;
  }
}
