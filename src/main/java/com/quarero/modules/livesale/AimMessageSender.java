/*
 * Queues outgoing messages keyed by sale id from any thread, and a single MessageSender Runnable
 * drains them through a supplied handler, at most one message per 30 ms, until the shared static
 * flag is cleared. Constructing a MessageSender resets that flag and empties the queue, so
 * messages appended earlier are dropped.
 */
package com.quarero.modules.livesale;

import com.quarero.supports.utilities.Log;

import java.util.concurrent.ConcurrentLinkedQueue;

public class AimMessageSender {
	private static ConcurrentLinkedQueue<AimMessageOut> aimMeesageQueue = new ConcurrentLinkedQueue<AimMessageOut>();
	private static volatile boolean running_tag = true;
	private static class AimMessageOut {
		private int saleId;
		private String message;
		public AimMessageOut(int saleId, String message) {
			this.saleId = saleId;
			this.message = message;
		}
	}
	
	public interface MessageSenderHandler {
		boolean aimSocketAvailable(int saleId); // return true if there has socket.
		void sendAimMessage(int saleId, String aim) throws Exception; // send to aim.
	}
	
	public static void appendMessage(int saleId, String message) {
		// Non-positive ids and null messages are silently discarded.
		if (saleId > 0 && message != null) aimMeesageQueue.add(new AimMessageOut(saleId, message));
	}
	
	public static void stopRunning() {
		running_tag = false;
	}
	
	public static class MessageSender implements Runnable {
		private MessageSenderHandler messageSenderHandler;
		public MessageSender(MessageSenderHandler messageSenderHandler) {
			this.messageSenderHandler = messageSenderHandler;
			running_tag = true;
			aimMeesageQueue.clear();
		}
		
		public void run() {
			Log.i(getClass().getName(), "Creating a AIM message sender thread.");

			// The volatile flag lets stopRunning on another thread end the loop after the current
			// pass.
			while(running_tag) {
				try {
					AimMessageOut messageTobeSent = aimMeesageQueue.poll();
					if (messageTobeSent != null)
						messageSenderHandler.sendAimMessage(messageTobeSent.saleId, messageTobeSent.message);
					// The sleep also runs when the queue is empty, so idle polling happens every
					// 30 ms.
					Thread.sleep(30L);
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			Log.i(getClass().getName(), "AIM message sender is close.");
		}
	}
}
