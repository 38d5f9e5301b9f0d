package pk.com.zalroto.androidapp.Network;

/**
 * The connection used from API 21 on; it posts the same way as CustomHttpUrlConnection.
 */
public class CustomHttpUrlConnectionTest extends CustomHttpUrlConnection {
}
