package com.elrorio.inet;

/**
 * Delegates message processing to the owning connection.
 */
public class MessageDispatcher2 implements MessageVisitor3 {
	final ConnectionManager owner;

	/**
	 * Creates an instance of the visitor for the given connection.
	 * 
	 * @param owner
	 *            the parent connection
	 */
	protected MessageDispatcher2(ConnectionManager owner) {
		this.owner = owner;
	}

	/**
	 * Lets the passed packet accept this visitor if it is an
	 * <code>EventConsumer</code>.
	 * 
	 * @param packet
	 *            the packet to process
	 */
	public void visitPacket(Message packet) {
		if (!(packet instanceof EventConsumer)) {
			return;
		}
		((EventConsumer) packet).accept(this);
	}

	/**
	 * Enqueues the passed reply with the owning connection.
	 * 
	 * @param reply
	 *            the reply to process
	 */
	public void visitReply(HeartbeatMessage reply) {
		owner.enqueue(reply);
	}

	/**
	 * Enqueues the passed notice with the owning connection.
	 * 
	 * @param notice
	 *            the notice to process
	 */
	public void visitNotice(DataPacket notice) {
		owner.enqueue(notice);
	}

	/**
	 * Handles an incoming open connection.
	 * 
	 * @param request
	 *            the open request to process
	 */
	public void visitChannelData(RequestInfo request) {
		owner.handleChannelOpen(request);
	}

	/**
	 * Enqueues the passed confirmation.
	 * 
	 * @param request
	 *            the confirmation message
	 */
	public void visitChannelOpenConfirmation(ChannelOpenConfirmation request) {
		owner.enqueue(request);
	}

	/**
	 * Enqueues the passed failure.
	 * 
	 * @param request
	 *            the failure message
	 */
	public void visitChannelClose(ChannelOpenFailure request) {
		owner.enqueue(request);
	}

	/**
	 * Passes the message to the session registered under the given id, if
	 * any.
	 * 
	 * @param id
	 *            the id of the session
	 * @param message
	 *            the message to process
	 */
	public void visitSequenced(long id, Message message) {
		AbstractSession session = (AbstractSession) owner.channels.get(new Long(id));
		if (session != null) {
			session.dispatch(message);
		}
	}

	/**
	 * Processes the passed request.
	 * 
	 * @param request
	 *            the request to process
	 */
	public void visitRequest(GlobalRequest request) {
		owner.handleGlobalRequest(request);
	}
}
