// Part of the stand-in for the app's backend: the user centre (profile, name, password, phone, uploads, complaints).
package backend;

final class UserApi {

    private UserApi() {
    }

    static void install(BackendServer server) {
    }
}
