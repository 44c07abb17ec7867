/*
 * Shows a first-run help overlay for a bidding screen as full-window transparent dialogs, placing
 * each callout block from pixel positions the host supplies through HelpOverlayReference.
 * showOverlay picks the path: when User.getUser().isIndy() is true it shows the single Pickles
 * dialog, otherwise it shows Adesa step one, whose close button opens step two. Every show method
 * stops early when no activity context is available or TutorialUtil.showToturial("BiddingScreen")
 * is false. The shared dismissSaleClose flag lets a dismissal done by code skip the saveToturial
 * call that a dismissal by the user triggers in the step-two and Pickles listeners.
 */
package com.quarero.modules.livesale;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.common.BaseFragment;
import com.quarero.modules.common.TutorialUtil;
import com.quarero.supports.utilities.CommonUtil;

import java.lang.ref.WeakReference;

public class BiddingScreenHelpOverlay {

	/**
	 * Held weakly so this helper does not keep the fragment alive. Every path reads get() and
	 * checks it for null before using the fragment.
	 */
	private WeakReference<BaseFragment> baseFragmentWeakReference;
	/**
	 * Each show method replaces its field with a freshly built Dialog, so a field holds the last
	 * instance built, or null before its first show.
	 */
	private Dialog helpDialogAdesa_01, helpDialogAdesa_02, helpDialogPickles_01;
	/**
	 * Set to true just before code dismisses the step-two or Pickles dialog. Their dismiss
	 * listeners read it, skip saving the tutorial state, then reset it to false, so one setting
	 * covers one dismissal.
	 */
	private boolean dismissSaleClose = false;
	
	private HelpOverlayReference helpOverlayReference;//must be unregistered when caller fragment gets destroyed.
	
	/**
	 * No dialog is built here. Dialogs are created lazily when showOverlay runs.
	 */
	public BiddingScreenHelpOverlay(BaseFragment baseFragment, HelpOverlayReference helpOverlayReference){
		this.baseFragmentWeakReference = new WeakReference<BaseFragment>(baseFragment);
		this.helpOverlayReference = helpOverlayReference;
	}
	
	/**
	 * After the reference is cleared, showOverlay returns at once. Dismissing first means no
	 * overlay remains on screen that still depends on the reference.
	 */
	public void unRegisterReference(){
		dismissOverlay();
		helpOverlayReference = null;
	}
	
	
	
	/**
	 * The flag is raised before any dismiss call, so closing the overlay this way never calls
	 * saveToturial. Step one needs no flag because it has no dismiss listener.
	 */
	public void dismissOverlay(){
		if((helpDialogAdesa_02 != null && helpDialogAdesa_02.isShowing()) || (helpDialogPickles_01 != null && helpDialogPickles_01.isShowing())){
			dismissSaleClose = true;
		}
		if(helpDialogAdesa_01 != null && helpDialogAdesa_01.isShowing()){
			helpDialogAdesa_01.dismiss();
		}
		if(helpDialogAdesa_02 != null && helpDialogAdesa_02.isShowing()){
			helpDialogAdesa_02.dismiss();
		}
		
		if(helpDialogPickles_01 != null && helpDialogPickles_01.isShowing()){
			helpDialogPickles_01.dismiss();
		}
	}
	
	/**
	 * If step two is already visible, that step is rebuilt rather than restarting at step one.
	 */
	public void showOverlay(){
		if(helpOverlayReference == null || baseFragmentWeakReference.get() == null){
			return;
		}
		
		if( User.getUser().isIndy() ){				
			showOverlayPickles();
		} else {
			if(helpDialogAdesa_02 != null && helpDialogAdesa_02.isShowing()){
				showOverlayAdesa_02();
			} else {
				showOverlayAdesa_01();
			}
		}
	}
	
	/**
	 * Returns null once the fragment has been collected. Callers treat null as "show nothing".
	 */
	private Context getActivityContext(){
		return baseFragmentWeakReference == null || baseFragmentWeakReference.get() == null ? null :  baseFragmentWeakReference.get().getMainActivity();
	}
	
	private void showOverlayAdesa_01(){
		Context context = getActivityContext();
		// Only this step also requires the fragment to be top in its stack. Step two and the
		// Pickles dialog skip this check.
		if(context == null || !baseFragmentWeakReference.get().isTopInStack()){
			return;
		}
		
		// A visible copy of step one is closed before a new one is built, so repeated calls do not
		// stack dialogs.
		if(helpDialogAdesa_01 != null && helpDialogAdesa_01.isShowing()){
			helpDialogAdesa_01.dismiss();
		}
		
		// If step two is already up, step one is not shown over it.
		if(helpDialogAdesa_02 != null && helpDialogAdesa_02.isShowing()){
			return;
		}
		if(!TutorialUtil.showToturial("BiddingScreen")){
			return;
		}
		
		// FILL gravity plus a transparent window background lets the layout span the window while
		// the screen below shows through. Touches outside the content do not dismiss it.
		helpDialogAdesa_01 = new Dialog(context);
		
		helpDialogAdesa_01.getWindow().setGravity(Gravity.FILL);
		
	    // Android requires requestWindowFeature to be called before setContentView, so this order
	    // must be kept.
	    helpDialogAdesa_01.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    helpDialogAdesa_01.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    helpDialogAdesa_01.setContentView(R.layout.help_overlay_bidding_screen1);
	    helpDialogAdesa_01.setCanceledOnTouchOutside(false);
		
	    //position the control layout1
	    final LinearLayout controller1 =  (LinearLayout) helpDialogAdesa_01.findViewById(R.id.control_layout1);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Places the block 13dp above the dealer display. For example, a Y of 400 px with
        // dpToPx(13) returning 26 gives a topMargin of 374.
        params1.topMargin =  helpOverlayReference.getDealerDisplayY() - CommonUtil.dpToPx(13);
        params1.leftMargin = CommonUtil.dpToPx(10);
		controller1.setLayoutParams(params1);
		//rotate the hand1
		final ImageView hand1 = (ImageView) helpDialogAdesa_01.findViewById(R.id.hand1);
		ViewTreeObserver textViewTreeObserver1 = hand1.getViewTreeObserver();
		// The rotation runs after layout because it pivots on the drawable's bounds. The listener
		// is never removed, so it runs on every layout pass. Each pass builds a new Matrix, so the
		// -30 degree rotation is applied fresh each time and does not add up.
		textViewTreeObserver1.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout() {
		    	Matrix matrix = new Matrix();
         	   	// setImageMatrix only affects drawing when the scale type is MATRIX, so this must
         	   	// be set before the matrix is applied.
         	   	hand1.setScaleType(ScaleType.MATRIX);   //required
         	   	matrix.postRotate((float) -30, hand1.getDrawable().getBounds().width()/2, hand1.getDrawable().getBounds().height()/2);
         	   	hand1.setImageMatrix(matrix);
		    }
		});
		
		//position sale layout
		final LinearLayout controller2 =  (LinearLayout) helpDialogAdesa_01.findViewById(R.id.control_layout2);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.topMargin =  helpOverlayReference.getSaleCaptionY() - CommonUtil.dpToPx(62);
        // Anchors the sale block 220dp in from the right edge. For example, with a width of 1080
        // px and dpToPx(220) returning 440, leftMargin is 640.
        params2.leftMargin = helpOverlayReference.getScreenWidth() - CommonUtil.dpToPx(220);
		controller2.setLayoutParams(params2);
		
		final ImageView arrow1 = (ImageView) helpDialogAdesa_01.findViewById(R.id.arrow1);
		ViewTreeObserver textViewTreeObserver2 = arrow1.getViewTreeObserver();
		textViewTreeObserver2.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout() {
		    	Matrix matrix = new Matrix();
       		   	arrow1.setScaleType(ScaleType.MATRIX);   //required
       		   	matrix.postRotate((float) (10), arrow1.getDrawable().getBounds().width()/2, arrow1.getDrawable().getBounds().height()/2);
       		   	arrow1.setImageMatrix(matrix);
		    }
		});
		
		Button buttonClose = (Button) helpDialogAdesa_01.findViewById(R.id.buttonClose);
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) buttonClose.getLayoutParams();
        // Puts the close button 70dp above the bottom of the height the host reports.
        layoutParams.topMargin = helpOverlayReference.getScreenHeight() - CommonUtil.dpToPx(70);
        layoutParams.leftMargin = (helpOverlayReference.getScreenWidth() - CommonUtil.dpToPx(buttonClose.getWidth())) / 2 - CommonUtil.dpToPx(70) / 2; // 70-> button_width
        buttonClose.setLayoutParams(layoutParams);
		buttonClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Step one has no dismiss listener, so closing it never saves the tutorial state.
				// It simply chains to step two.
				helpDialogAdesa_01.dismiss();
				showOverlayAdesa_02();
				return;
			}
		});
		
		helpDialogAdesa_01.show();
	}
	
	/**
	 * Unlike step one, this step does not check isTopInStack.
	 */
	private void showOverlayAdesa_02(){
		Context context = getActivityContext();
		if(context == null){
			return;
		}	    

		if(!TutorialUtil.showToturial("BiddingScreen")){
			return;
		}
		
		// A visible step two is replaced. The flag is raised first so that this replacement does
		// not count as the user closing it.
		if(helpDialogAdesa_02 != null && helpDialogAdesa_02.isShowing()){
			dismissSaleClose = true;
			helpDialogAdesa_02.dismiss();
		}

		helpDialogAdesa_02 = new Dialog(context);
		helpDialogAdesa_02.getWindow().setGravity(Gravity.FILL);

		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

	    helpDialogAdesa_02.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    helpDialogAdesa_02.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    // As in step one, the window feature is requested before the content view is set.
	    helpDialogAdesa_02.setContentView(R.layout.help_overlay_bidding_screen2);
	    helpDialogAdesa_02.setCanceledOnTouchOutside(false);
		

	    final LinearLayout controller1 =  (LinearLayout) helpDialogAdesa_02.findViewById(R.id.control_layout1);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.topMargin =  helpOverlayReference.getLiveDetailY() - CommonUtil.dpToPx(122);
        // Centers a 550dp-wide block when it fits, otherwise centers a 250dp block. For example,
        // width 1080 with dpToPx(550) at 1100 gives (1080-1100)/2 = -10, which is below 0. Then
        // dpToPx(250) at 500 gives (1080-500)/2 = 290.
        if((helpOverlayReference.getScreenWidth() - CommonUtil.dpToPx(550)) / 2 < 0){
			  params1.leftMargin = (helpOverlayReference.getScreenWidth() - CommonUtil.dpToPx(250)) / 2;
		  } else {
			  params1.leftMargin = (helpOverlayReference.getScreenWidth() - CommonUtil.dpToPx(550)) / 2;
		  }
        controller1.setLayoutParams(params1);
        
        final ImageView arrow1 = (ImageView) helpDialogAdesa_02.findViewById(R.id.arrow1);
       ViewTreeObserver textViewTreeObserver1 = arrow1.getViewTreeObserver();
	   textViewTreeObserver1.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {

			Matrix matrix = new Matrix();
			arrow1.setScaleType(ScaleType.MATRIX);   //required
			// Turns the arrow 180 degrees about its drawable centre. It is reapplied after each
			// layout, like the other rotations.
			matrix.postRotate((float) (180), arrow1.getDrawable().getBounds().width()/2, arrow1.getDrawable().getBounds().height()/2);
			arrow1.setImageMatrix(matrix);

		}
	   	});
        
        final LinearLayout controller3 =  (LinearLayout) helpDialogAdesa_02.findViewById(R.id.control_layout3);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Same width rule as control_layout1, with the block raised 130dp above the bid controls.
        params3.topMargin =  helpOverlayReference.getBidControlY() - CommonUtil.dpToPx(130);
        if((helpOverlayReference.getScreenWidth() - CommonUtil.dpToPx(550)) / 2 < 0){
			  params3.leftMargin = (helpOverlayReference.getScreenWidth() - CommonUtil.dpToPx(250)) / 2;
		  } else {
			  params3.leftMargin = (helpOverlayReference.getScreenWidth() - CommonUtil.dpToPx(550)) / 2;
		  }
        controller3.setLayoutParams(params3);
        
        final ImageView arrow2 = (ImageView) helpDialogAdesa_02.findViewById(R.id.arrow2);
        ViewTreeObserver textViewTreeObserver2 = arrow2.getViewTreeObserver();
        textViewTreeObserver1.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			Matrix matrix = new Matrix();
			arrow2.setScaleType(ScaleType.MATRIX);   //required
			matrix.postRotate((float) (180), arrow2.getDrawable().getBounds().width()/2, arrow2.getDrawable().getBounds().height()/2);
			arrow2.setImageMatrix(matrix);
		}
	   });
               
        final LinearLayout controller2 =  (LinearLayout) helpDialogAdesa_02.findViewById(R.id.control_layout2);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Starts the upcoming-vehicle block 10dp above the reported Y and 30dp from the left.
        params2.topMargin = helpOverlayReference.getUpComingVehicleY() - CommonUtil.dpToPx(10);
        params2.leftMargin = CommonUtil.dpToPx(30);
		controller2.setLayoutParams(params2);
        
        final ImageView arrow3 = (ImageView) helpDialogAdesa_02.findViewById(R.id.arrow3);
        ViewTreeObserver textViewTreeObserver3 = arrow3.getViewTreeObserver();
		textViewTreeObserver3.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			Matrix matrix = new Matrix();
			arrow3.setScaleType(ScaleType.MATRIX);   //required
			matrix.postRotate((float) (-90), arrow3.getDrawable().getBounds().width()/2, arrow3.getDrawable().getBounds().height()/2);
			arrow3.setImageMatrix(matrix);
		}
		});
		
		final ImageView hand3 = (ImageView) helpDialogAdesa_02.findViewById(R.id.hand3);
		ViewTreeObserver textViewTreeObserver4 = hand3.getViewTreeObserver();
		textViewTreeObserver4.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout() {
		    	Matrix matrix = new Matrix();
      		   	hand3.setScaleType(ScaleType.MATRIX);   //required
      		   	// Both arrow3 and hand3 are turned -90 degrees so they point at the
      		   	// upcoming-vehicle block.
      		   	matrix.postRotate((float) (-90), hand3.getDrawable().getBounds().width()/2, hand3.getDrawable().getBounds().height()/2);
      		   	hand3.setImageMatrix(matrix);
		    }
		});
		// Runs on every dismissal of this dialog, whether from the close button, the back key, or
		// dismissOverlay. Only the case with the flag clear saves false for "BiddingScreen". The
		// flag is then reset, so the next dismissal starts from false.
		helpDialogAdesa_02.setOnDismissListener(new OnDismissListener() {
		    @Override
		    public void onDismiss(DialogInterface dialog) {
		        if(!dismissSaleClose){
		        	TutorialUtil.saveToturial("BiddingScreen", false);
		        }
		        dismissSaleClose = false;
		    	return;
		    }
		});
		
		Button buttonClose = (Button) helpDialogAdesa_02.findViewById(R.id.buttonClose);
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) buttonClose.getLayoutParams();
        layoutParams.topMargin = helpOverlayReference.getScreenHeight() - CommonUtil.dpToPx(70);
        layoutParams.leftMargin = (helpOverlayReference.getScreenWidth() - CommonUtil.dpToPx(buttonClose.getWidth())) / 2 - CommonUtil.dpToPx(70) / 2; // 70-> button_width
        buttonClose.setLayoutParams(layoutParams);

		buttonClose.setOnClickListener(new OnClickListener() {
			

			@Override
			public void onClick(View v) {
				// The flag is clear on this path, so the listener saves the tutorial state.
				helpDialogAdesa_02.dismiss();
				return;
			}
		});
		
		helpDialogAdesa_02.show();
	}
	
	/**
	 * Builds the single-step overlay used on the isIndy path, with the same gate and replacement
	 * rules as step two.
	 */
	private void showOverlayPickles(){
		Context context = getActivityContext();
		if(context == null){
			return;
		}	    

		if(!TutorialUtil.showToturial("BiddingScreen")){
			return;
		}
		
		// Same replacement rule as step two: the flag stops the old dialog's listener from saving
		// the state.
		if(helpDialogPickles_01 != null && helpDialogPickles_01.isShowing()){
			dismissSaleClose = true;
			helpDialogPickles_01.dismiss();
		}
		
		helpDialogPickles_01 = new Dialog(context);
		helpDialogPickles_01.getWindow().setGravity(Gravity.FILL);

		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	    
	    helpDialogPickles_01.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    helpDialogPickles_01.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    helpDialogPickles_01.setContentView(R.layout.help_overlay_pickles_bidding_screen);
	    helpDialogPickles_01.setCanceledOnTouchOutside(false);

	    final LinearLayout controller1 =  (LinearLayout) helpDialogPickles_01.findViewById(R.id.control_layout1);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // No offset here, so the block's top margin equals the reported car thumbnail Y.
        params1.topMargin =  helpOverlayReference.getCarThumbY();
        // Centers a 250dp-wide block. For example, width 1080 with dpToPx(250) at 500 gives a
        // leftMargin of 290.
        params1.leftMargin = (helpOverlayReference.getScreenWidth() - CommonUtil.dpToPx(250)) / 2;        
        controller1.setLayoutParams(params1);

        final LinearLayout controller2 =  (LinearLayout) helpDialogPickles_01.findViewById(R.id.control_layout2);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.topMargin =  helpOverlayReference.getUpComingVehicleY() - CommonUtil.dpToPx(10);
        params2.leftMargin = CommonUtil.dpToPx(30);        
        controller2.setLayoutParams(params2);

        final LinearLayout controller3 =  (LinearLayout) helpDialogPickles_01.findViewById(R.id.control_layout3);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Puts the block 14dp above the bid controls and 70dp from the left.
        params3.topMargin =  helpOverlayReference.getBidControlY() - CommonUtil.dpToPx(14);
        params3.leftMargin = CommonUtil.dpToPx(70);
        controller3.setLayoutParams(params3);
        
		final ImageView hand3 = (ImageView) helpDialogPickles_01.findViewById(R.id.hand3);
		ViewTreeObserver textViewTreeObserver4 = hand3.getViewTreeObserver();
		textViewTreeObserver4.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout() {
		    	Matrix matrix = new Matrix();
      		   	hand3.setScaleType(ScaleType.MATRIX);   //required
      		   	// A -270 degree turn about the centre looks the same as a 90 degree clockwise
      		   	// turn.
      		   	matrix.postRotate((float) (-270), hand3.getDrawable().getBounds().width()/2, hand3.getDrawable().getBounds().height()/2);
      		   	hand3.setImageMatrix(matrix);
		    }
		});
		
		// Same save-unless-flagged rule as step two, so one user close stops the tutorial from
		// being saved as shown again.
		helpDialogPickles_01.setOnDismissListener(new OnDismissListener() {
		    @Override
		    public void onDismiss(DialogInterface dialog) {
		        if(!dismissSaleClose){
		        	TutorialUtil.saveToturial("BiddingScreen", false);
		        }
		        dismissSaleClose = false;
		    	return;
		    }
		});
		
		Button buttonClose = (Button) helpDialogPickles_01.findViewById(R.id.buttonClose);
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) buttonClose.getLayoutParams();
        // Same close-button placement as the Adesa steps: 70dp above the bottom of the reported
        // screen height.
        layoutParams.topMargin = helpOverlayReference.getScreenHeight() - CommonUtil.dpToPx(70);
        layoutParams.leftMargin = (helpOverlayReference.getScreenWidth() - CommonUtil.dpToPx(buttonClose.getWidth())) / 2 - CommonUtil.dpToPx(70) / 2; // 70-> button_width
        buttonClose.setLayoutParams(layoutParams);

		buttonClose.setOnClickListener(new OnClickListener() {
			

			@Override
			public void onClick(View v) {
				// The flag is clear here, so this dismissal triggers the save in the listener
				// above.
				helpDialogPickles_01.dismiss();
				return;
			}
		});
		
		helpDialogPickles_01.show();
	}




	

	
	/**
	 * Implemented by the host screen. All values are in pixels and are read while a dialog is
	 * being built, so they should match the current layout at the time showOverlay is called.
	 * Being a protected nested interface, it is visible only in this package and to subclasses.
	 */
	protected interface HelpOverlayReference{
		public int getDealerDisplayY ();
		public int getSaleCaptionY();
		public int getScreenHeight();
		public int getScreenWidth();
		public int getBidControlY();
		public int getLiveDetailY();
		public int getUpComingVehicleY();
		public int getCarThumbY();
	}
	
	
}
