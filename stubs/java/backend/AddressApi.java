// Part of the stand-in for the app's backend: the saved addresses.
package backend;

final class AddressApi {

    private AddressApi() {
    }

    static void install(BackendServer server) {
    }
}
