/*
 * Keeps one AIM socket connection per sale and relays its events to the rest of the app as
 * broadcasts. Bound clients call newAIM, reconnectAIM, closeAIM, sendAimMessage and
 * aimSocketAvailable, and all but newAIM first find the sale's AimSocketInfo in aimSocketList by
 * saleId. Each AimSocketInfo drives its connection attempts from its own Timer and runs each
 * AimSocket on a separate thread. The socket reports back through aimSocketListener, which updates
 * the shared fields retry_time, connecting and aimSocket and sends a BIDDING_MESSAGE_ACTION
 * intent.
 */
package com.quarero.modules.livesale;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.quarero.datastructures.lists.AuctionInfo;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.utilities.CommonUtil;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class BiddingServices extends Service implements AimMessageSender.MessageSenderHandler{
	public final static int ACTION_CODE_AIM_MESSAGE = 21;
	
	/**
	 * Receivers filter on this action and read BIDDING_MESSAGE_ACTION_CODE to tell a status change
	 * (ACTION_CODE_BIDDING_STATUS) from a relayed server message (ACTION_CODE_AIM_MESSAGE).
	 */
	public final static String BIDDING_MESSAGE_ACTION = "com.quarero.bidding_message_action";
	public final static String BIDDING_MESSAGE_ACTION_CODE = "bidding_message_action_code";
	public final static int ACTION_CODE_BIDDING_STATUS = 11;
	public final static String AIM_CONNECTION_KEY = "aim_connection_key"; 
	public final static String AIM_CONNECTION_SALEID = "aim_connection_saleid_key";
	/**
	 * Values put under AIM_CONNECTION_KEY: 1 and 2 come from biddingConnectedBroadcast, depending
	 * on whether the sale had connected before. 3 and 4 come from onConnectFailed after the second
	 * failure, and 5 and 6 from onConnectClosed, depending on isException.
	 */
	public final static int AIM_CONNECTED_FIRSTTIME = 1;
	public final static int AIM_CONNECTED_CONSEQUENCE = 2;
	public final static int AIM_CONNECT_FAILED_FIRSTTIME = 3;
	public final static int AIM_CONNECT_FAILED_CONSEQUENCE = 4;
	public final static int AIM_CLOSE_NORMAL = 5;
	public final static int AIM_CLOSE_EXCEPTION = 6;

	public final static String BIDDING_MESSAGE_KEY = "bidding_message_key";
	
	/**
	 * Created and started on its own thread by the first onBind; onDestroy stops it through the
	 * static AimMessageSender.stopRunning and clears the field.
	 */
	private AimMessageSender.MessageSender aimMessageSender;
	/**
	 * One entry per newAIM call; entries are never removed, and closeAIM leaves a closed entry in
	 * place, so reconnectAIM can still find it.
	 */
	private ArrayList<AimSocketInfo> aimSocketList = new ArrayList<AimSocketInfo>();
		
	
	/**
	 * Connection state for a single sale. The timer thread, the AimSocket thread and the listener
	 * callbacks all read and write aimSocket, connecting and retry_time, which together decide
	 * whether the next timer tick starts a new attempt.
	 */
	private class AimSocketInfo {
		
		/**
		 * Failures since the last success or reconnect; the periodic timer stops starting attempts
		 * once this reaches 2.
		 */
		private int retry_time = 0;
		private String aimServerIP;
		private int aimServerPort;
		private String dealerPwd;
		private AimSocket aimSocket;
		private boolean connecting;	//prevent repeated connecting
		private boolean everConnected;	//if the socket has ever been connected
		private Timer timerSocket;
		private AimSocketTimer aimSocketTimer;
		
		private int saleId;
		private String dealerID;
		
		public void setSaleId(int saleId)
		{
			this.saleId = saleId;
		}
		
		public void setAimServerIP(String serverIP)
		{
			this.aimServerIP = serverIP;
		}
		
		public void setAimServerPort(int port)
		{
			this.aimServerPort = port;
		}
		
		public void setDealerPwd(String pwd)
		{
			this.dealerPwd = pwd;
		}
		
		public void setDealerID(String dealerID)
		{
			this.dealerID = dealerID;
		}

		
		/**
		 * Replaces any running timer with one that ticks every second, starting now; each tick
		 * starts an attempt only under the conditions checked in AimSocketTimer.run. Cancelling
		 * first keeps two timers from both creating sockets.
		 */
		private void connectAIM(){
			if(this.aimSocketTimer != null){
				this.aimSocketTimer.cancel();
			}
			if(this.timerSocket != null){
				this.timerSocket.cancel();
			}
			
			// next, let the timer start...
			this.timerSocket = new Timer();
			this.aimSocketTimer = new 	AimSocketTimer();
			this.timerSocket.scheduleAtFixedRate(aimSocketTimer, 0, 1000);
		}
		
		/**
		 * Stops the timer, clears the failure count and drops the socket. With a socket,
		 * onConnectClosed with needReconnect set restarts the timer; without one, it restarts here.
		 */
		private void reConnectAIM(){			
			if(this.timerSocket != null){
				this.timerSocket.cancel();
			}
			
			this.retry_time = 0;
			if(this.aimSocket != null){
				this.aimSocket.logout();
				this.aimSocket.closeConnection(true);
				this.aimSocket = null;	
			}
			else{
				connectAIM();
			}
		}
		
		/**
		 * Does nothing while no socket exists, so a message sent between a drop and the next
		 * connection is discarded without an exception.
		 */
		private void sendAimMessage(String msg) throws Exception
		{
			if(this.aimSocket != null){
				this.aimSocket.sendMessage(msg);	
			}
		}
		
		private boolean aimSocketAvailable()
		{
			return true;
		}
		
		/**
		 * Cancels the timer before closing, so no tick starts a new socket afterwards; the
		 * aimSocket field itself is not cleared here.
		 */
		private void close()
		{		
			if(this.timerSocket != null){
				this.timerSocket.cancel();
			}
			
			if(this.aimSocket != null){
				aimSocket.logout();
				aimSocket.closeConnection();
			}
		}
		
		/**
		 * Periodic connect step. Example: the first attempt fails, retry_time becomes 1 and
		 * connecting false, so the next tick tries again; a second failure makes it 2, and later
		 * ticks do nothing until reConnectAIM resets the count.
		 */
		private class AimSocketTimer extends TimerTask
		{
			public void run(){
				
				if(AimSocketInfo.this.aimSocket == null && AimSocketInfo.this.retry_time < 2 && AimSocketInfo.this.connecting == false){				
					
					// Set before the thread starts, so ticks arriving during the attempt are
					// skipped; onConnectSuccess, onConnectFailed and onConnectClosed clear it
					// again.
					AimSocketInfo.this.connecting = true;
					
					AimSocket.AimServerInfo serverInfo = new AimSocket.AimServerInfo(AimSocketInfo.this.saleId,AimSocketInfo.this.aimServerIP, AimSocketInfo.this.aimServerPort, AimSocketInfo.this.dealerPwd);
					
					AimSocketInfo.this.aimSocket = new AimSocket(serverInfo, aimSocketListener);
					new Thread(AimSocketInfo.this.aimSocket).start();
				}
			}
		}
		
		/**
		 * One-shot retry that onConnectFailed schedules in its second branch. It asks
		 * ServiceUtil.getAuctionInfo about the sale before starting a socket, and it does not look
		 * at retry_time.
		 */
		private class AimSocketTimerNew extends TimerTask
		{
			public void run(){
				
				if(AimSocketInfo.this.aimSocket == null && AimSocketInfo.this.connecting == false){
					
					AimSocketInfo.this.connecting = true;
					String saleIdToValidate = Integer.toString(AimSocketInfo.this.saleId);
					ServiceUtil.getAuctionInfo(saleIdToValidate, new RestHandler<AuctionInfo>() {

						@Override
						 protected void onReturn(RestResult<AuctionInfo> result) {
								  if(result.isSuccess()){
									  AuctionInfo auctionInfo = result.getResultObject();					
									  // The two-argument AimSocket is used only when the returned
									  // result parses to this sale's id; a non-numeric result
									  // parses to 0. Any mismatch, or a failed request, uses the
									  // three-argument form with true.
									  if(CommonUtil.parseToInt(auctionInfo.getResult(),0) == AimSocketInfo.this.saleId){
										  
											AimSocket.AimServerInfo serverInfo = new AimSocket.AimServerInfo(AimSocketInfo.this.saleId,AimSocketInfo.this.aimServerIP, AimSocketInfo.this.aimServerPort, AimSocketInfo.this.dealerPwd);
											
											AimSocketInfo.this.aimSocket = new AimSocket(serverInfo, aimSocketListener);
											new Thread(AimSocketInfo.this.aimSocket).start();
									  }
									  else {
											AimSocket.AimServerInfo serverInfo = new AimSocket.AimServerInfo(AimSocketInfo.this.saleId,AimSocketInfo.this.aimServerIP, AimSocketInfo.this.aimServerPort, AimSocketInfo.this.dealerPwd);
											
											AimSocketInfo.this.aimSocket = new AimSocket(serverInfo, aimSocketListener,true);
											new Thread(AimSocketInfo.this.aimSocket).start();				
									  }
								  }
								  else{
										AimSocket.AimServerInfo serverInfo = new AimSocket.AimServerInfo(AimSocketInfo.this.saleId,AimSocketInfo.this.aimServerIP, AimSocketInfo.this.aimServerPort, AimSocketInfo.this.dealerPwd);
										
										AimSocketInfo.this.aimSocket = new AimSocket(serverInfo, aimSocketListener,true);
										new Thread(AimSocketInfo.this.aimSocket).start();									
								  }								
							 }
					 }); 					
				}
			}
		}		
		
		/**
		 * Callbacks arrive from the AimSocket thread and change the same fields the timer tasks
		 * check.
		 */
		private AimSocket.AimSocketListener aimSocketListener = new AimSocket.AimSocketListener() {
			
			@Override
			public void onConnectSuccess() {
				Log.i(getClass().getName(), "AimSocketListener.onConnectSuccess");
				
				// Captured before everConnected is set, so only the first success for this sale
				// broadcasts AIM_CONNECTED_FIRSTTIME; later ones send AIM_CONNECTED_CONSEQUENCE.
				boolean firstTime = AimSocketInfo.this.everConnected == false;
				if(AimSocketInfo.this.everConnected == false){
					AimSocketInfo.this.everConnected = true;
				}				
				
				AimSocketInfo.this.retry_time = 0;
				AimSocketInfo.this.connecting = false;
				biddingConnectedBroadcast(AimSocketInfo.this.saleId, firstTime);
				
				if(AimSocketInfo.this.aimSocketTimer != null){
					AimSocketInfo.this.aimSocketTimer.cancel();
				}
				if(AimSocketInfo.this.timerSocket != null){
					AimSocketInfo.this.timerSocket.cancel();
				}
				
				// The fresh timer keeps ticking while connected but does nothing while aimSocket
				// is non-null. Once a close or failure callback clears aimSocket, its next tick
				// starts a new attempt, provided retry_time is below 2.
				AimSocketInfo.this.timerSocket = new Timer();
				AimSocketInfo.this.aimSocketTimer = new 	AimSocketTimer();
				AimSocketInfo.this.timerSocket.scheduleAtFixedRate(aimSocketTimer, 0, 1000);
			}
			
			@Override
			public void onConnectFailed() {
				Log.i(getClass().getName(), "AimSocketListener.onConnectFailed");
				// Clearing aimSocket is what lets a later tick or AimSocketTimerNew start another
				// attempt.
				AimSocketInfo.this.aimSocket = null;
				AimSocketInfo.this.retry_time ++;
				AimSocketInfo.this.connecting = false;
				
				// In this branch the running timer keeps retrying, and the failure broadcast goes
				// out once, when retry_time reaches exactly 2. The else branch replaces the timer
				// with a single delayed AimSocketTimerNew and sends no broadcast.
				if(!User.getUser().isAdesa())
				{
					if(AimSocketInfo.this.everConnected == false){
						if(AimSocketInfo.this.retry_time == 2){
							Log.i(getClass().getName(), "Trying to connect to AIM but it seems not started yet.");
							biddingCloseBroadcast(AimSocketInfo.this.saleId, AIM_CONNECT_FAILED_FIRSTTIME);
						}
					}
					else{
						if(AimSocketInfo.this.retry_time == 2){
							Log.i(getClass().getName(), "The connection to AIM is lost, it may be the reason that auction is closed.");
							biddingCloseBroadcast(AimSocketInfo.this.saleId, AIM_CONNECT_FAILED_CONSEQUENCE);
						}
					}
				}
				else {	// for ADESA
										
					try
					{
						if(AimSocketInfo.this.aimSocketTimer != null){
							AimSocketInfo.this.aimSocketTimer.cancel();
						}
						if(AimSocketInfo.this.timerSocket != null){
							AimSocketInfo.this.timerSocket.cancel();
						}
					}
					catch(Exception ex) {}
					
					AimSocketInfo.this.timerSocket = new Timer();
					AimSocketTimerNew aimSocketTimerNew = new AimSocketTimerNew();
					
					// retry after a random delay of up to 4 seconds
					AimSocketInfo.this.timerSocket.schedule(aimSocketTimerNew, new Random().nextInt(4000));
				}			
				
			}
			
			@Override
			public void messageComing(String msg) {
				
				// Ping replies and null are only left out of the log; every message, including
				// those, is still broadcast with this sale's id.
				if(msg != null && msg.indexOf("bidder.pingreply") == -1)
				{
					Log.i(getClass().getName(), "AimSocketListener.messageComing:" + msg);
				}
				Intent intentMessage = new Intent(BiddingServices.BIDDING_MESSAGE_ACTION);
				intentMessage.putExtra(BiddingServices.BIDDING_MESSAGE_ACTION_CODE, BiddingServices.ACTION_CODE_AIM_MESSAGE);
				intentMessage.putExtra(BiddingServices.BIDDING_MESSAGE_KEY, msg);
				intentMessage.putExtra(BiddingServices.AIM_CONNECTION_SALEID, AimSocketInfo.this.saleId);
				BiddingServices.this.sendBroadcast(intentMessage);
			}
			
			@Override
			public void onConnectClosed(boolean isException, boolean needReconnect) {
				Log.i(getClass().getName(), "AimSocketListener.onConnectClosed");
										
				// With needReconnect false, the timer started by onConnectSuccess, if close has
				// not cancelled it, retries on its next tick.
				AimSocketInfo.this.aimSocket = null;				
				AimSocketInfo.this.connecting = false;
				
				biddingCloseBroadcast(AimSocketInfo.this.saleId, isException ? AIM_CLOSE_EXCEPTION : AIM_CLOSE_NORMAL);
				// Restarting a one-second timer here is how the socket close in
				// AimSocketInfo.reConnectAIM leads to a fresh attempt.
				if(needReconnect == true){
					Log.i(getClass().getName(), "User click 'refresh' button to re-connect the AIM.");
					if(AimSocketInfo.this.aimSocketTimer != null){
						AimSocketInfo.this.aimSocketTimer.cancel();
					}
					if(AimSocketInfo.this.timerSocket != null){
						AimSocketInfo.this.timerSocket.cancel();
					}

					AimSocketInfo.this.timerSocket = new Timer();
					AimSocketInfo.this.aimSocketTimer = new 	AimSocketTimer();
					AimSocketInfo.this.timerSocket.scheduleAtFixedRate(aimSocketTimer, 0, 1000);					
				}
			}
			
			// Only broadcasts AIM_CONNECT_FAILED_CONSEQUENCE; it changes no connection state.
			@Override
			public void reConnectAIM() {
				Log.i(getClass().getName(), "The connection to AIM is lost, it may be the reason that auction is closed.");
				biddingCloseBroadcast(AimSocketInfo.this.saleId, AIM_CONNECT_FAILED_CONSEQUENCE);
			}
		};		
	}

	
	/**
	 * Both broadcast helpers send ACTION_CODE_BIDDING_STATUS, with the scene code under
	 * AIM_CONNECTION_KEY and the sale under AIM_CONNECTION_SALEID.
	 */
	private void biddingConnectedBroadcast(int saleId, boolean firstTime) {
		Intent intentMessage = new Intent(BIDDING_MESSAGE_ACTION);
		intentMessage.putExtra(BIDDING_MESSAGE_ACTION_CODE, ACTION_CODE_BIDDING_STATUS);		
		intentMessage.putExtra(AIM_CONNECTION_KEY, firstTime ? AIM_CONNECTED_FIRSTTIME : AIM_CONNECTED_CONSEQUENCE);
		intentMessage.putExtra(AIM_CONNECTION_SALEID, saleId);
		this.sendBroadcast(intentMessage);
	}
		
	private void biddingCloseBroadcast(int saleId, int connectscene)
	{
		Intent intentMessage = new Intent(BIDDING_MESSAGE_ACTION);
		intentMessage.putExtra(BIDDING_MESSAGE_ACTION_CODE, ACTION_CODE_BIDDING_STATUS);		
		intentMessage.putExtra(AIM_CONNECTION_KEY, connectscene);
		intentMessage.putExtra(AIM_CONNECTION_SALEID, saleId);
		this.sendBroadcast(intentMessage);
	}

	/**
	 * Closes every sale's connection but leaves the list populated.
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();
		Log.i(this.getClass().getName(), "onDestroy");
		if(aimMessageSender != null)
		{
			AimMessageSender.stopRunning();
			aimMessageSender = null;
		}
		
		if(aimSocketList != null)
		{
			for(AimSocketInfo aimSocketInfo : aimSocketList)
			{
				aimSocketInfo.close();
			}			
		}

	}
	
	/**
	 * Each call appends a new entry without checking for an existing saleId; getAimSocketInfo
	 * returns the first match, so a later entry with the same saleId cannot be reached by sale.
	 */
	protected void newAIM(int saleId, String aimServerIP, int aimServerPort, String dealerPwd, String dealerID)
	{
		AimSocketInfo aimSocketInfo = new AimSocketInfo();
		aimSocketInfo.setSaleId(saleId);
		aimSocketInfo.setAimServerIP(aimServerIP);
		aimSocketInfo.setAimServerPort(aimServerPort);
		aimSocketInfo.setDealerPwd(dealerPwd);
		aimSocketInfo.setDealerID(dealerID);
		if(aimSocketInfo!=null){
			aimSocketInfo.connectAIM();
			aimSocketList.add(aimSocketInfo);
		}
	}
	
	protected void newAIM(AimSocketInfo aimSocketInfo)
	{
		if(aimSocketInfo!=null){
			aimSocketInfo.connectAIM();
			aimSocketList.add(aimSocketInfo);
		}
	}
	
	/**
	 * Resets that sale's failure count and drops its socket; does nothing for an unknown saleId.
	 */
	protected void reconnectAIM(int saleId)
	{
		AimSocketInfo aimSocketInfo = getAimSocketInfo(saleId);
		if(aimSocketInfo != null)
		{
			aimSocketInfo.reConnectAIM();
		}
	}
	
	protected void closeAIM(int saleId)
	{
		AimSocketInfo aimSocketInfo = getAimSocketInfo(saleId);
		if(aimSocketInfo != null)
		{
			aimSocketInfo.close();
		}
	}
	
	/**
	 * Linear scan returning the first entry whose saleId matches, or null.
	 */
	private AimSocketInfo getAimSocketInfo(int saleId)
	{
		if(aimSocketList != null)
		{
			for(AimSocketInfo aimSocketInfo : aimSocketList)
			{
				if(aimSocketInfo.saleId == saleId)
				{
					return aimSocketInfo;
				}
			}
		}
		
		return null;
	}
	
	public class BiddingServicesBinder extends Binder {
		public BiddingServices getService() {
           // Return this instance so clients can call public methods
           return BiddingServices.this;
		}
    }

    private final IBinder mBinder = new BiddingServicesBinder();

	@Override
	public void sendAimMessage(int saleId, String message) throws Exception {
		AimSocketInfo aimSocketInfo = getAimSocketInfo(saleId);
		if(aimSocketInfo != null)
		{
			aimSocketInfo.sendAimMessage(message);
		}
	}

	/**
	 * Starts the shared message-sender thread only on the first bind; later binds reuse it.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		
		if(aimMessageSender == null){
			aimMessageSender = new AimMessageSender.MessageSender(this);
			new Thread(aimMessageSender).start();
		}
		String aimServerIP = intent.getStringExtra("aimServerIP");
		int aimServerPort = intent.getIntExtra("aimServerPort", 6789);
		String dealerPwd = intent.getStringExtra("dealerPwd");
		String dealerID = intent.getStringExtra("dealerID");		
		return mBinder;
	}
	
	/**
	 * False for an unknown sale; otherwise the entry's own answer.
	 */
	@Override
	public boolean aimSocketAvailable(int saleId) {
		AimSocketInfo aimSocketInfo = getAimSocketInfo(saleId);
		if(aimSocketInfo != null)
		{
			return aimSocketInfo.aimSocketAvailable();
		}
		
		return false;
	}

	
}
