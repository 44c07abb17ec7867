// Stand-in for the app's servers: starts every stand-in server of this folder on loopback.
package standin;

public final class StandIns {

    private StandIns() {
    }

    public static synchronized void start() {
        Gateway.start();
        LmsSocket.start();
        AuctionServer.start();
        LocationService.start();
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stand-in servers running on 127.0.0.1; Ctrl-C stops them.");
        Thread.currentThread().join();
    }
}
