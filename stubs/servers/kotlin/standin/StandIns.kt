/* Starts the server stand-ins of stubs/servers, for tests and StartApp. */
package standin

object StandIns {
    fun start() {
        IptvServer.start()
        PanelServer.start()
    }
}
