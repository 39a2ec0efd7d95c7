/* Stand-in server routes of the start-up config area (see StubServer). */
package server

fun registerConfigRoutes(server: StubServer) {
}
