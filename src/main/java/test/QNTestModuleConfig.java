package test;

/**
 * Placeholder constants; each value must be replaced before tests can reach a real server.
 */
public class QNTestModuleConfig {

    private static final String APP_SERVER_ADDR = "https://api-demo.example";
    public static final String APP_ID = "YOUR_APP_ID";

    // Room tokens for the admin and the client test user
    public final static String RoomAdminId = "YOUR_ROOM_ADMIN_TOKEN";
    /**
     * Must be a different token from RoomAdminId.
     */
    public final static String RoomClientId = "YOUR_ROOM_CLIENT_TOKEN";
}
