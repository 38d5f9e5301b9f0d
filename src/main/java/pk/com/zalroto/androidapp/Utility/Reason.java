package pk.com.zalroto.androidapp.Utility;

/**
 * Outcome of a call to the fleet service. The service's numeric "Reason" indexes values(), so the
 * declaration order is the wire code. On SUCCESS the response's "Data" text is kept with putData.
 */
public enum Reason {
    SUCCESS("Success"),
    ERROR("The request could not be completed. Please try again."),
    NO_NETWORK("No network connection. Please check your internet settings."),
    IO_EXCEPTION("Unable to reach the server. Please try again later."),
    JSON_EXCEPTION("The data received could not be read.");

    private final String message;
    private String data = "";

    Reason(String message) {
        this.message = message;
    }

    public void putData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
