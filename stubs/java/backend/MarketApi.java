// Part of the stand-in for the app's backend: the points market and exchanges.
package backend;

final class MarketApi {

    private MarketApi() {
    }

    static void install(BackendServer server) {
    }
}
