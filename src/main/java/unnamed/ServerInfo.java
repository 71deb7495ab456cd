package unnamed;

import com.google.gson.annotations.SerializedName;

public class ServerInfo {

    @SerializedName("host")
    String host;

    @SerializedName("port")
    int port;

    @SerializedName("transport")
    String transport;

    @SerializedName("password")
    String password;

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getTransport() {
        return transport;
    }

    public String getPassword() {
        return password;
    }
}
