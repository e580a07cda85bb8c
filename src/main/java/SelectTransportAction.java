/**
 * When run, passes the screen given at construction to MiniMapScreen.selectTransport.
 */
final class SelectTransportAction implements Action {
	private final MiniMapScreen target;
	
	SelectTransportAction(MiniMapScreen screen_) {
		this.target = screen_;
	}

	public final void run() {
		MiniMapScreen.selectTransport(target);
	}
}
