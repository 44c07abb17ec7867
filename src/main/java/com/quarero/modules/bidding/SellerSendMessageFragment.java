/*
 * Shows a seller a dialog for sending a text message during a live sale, with the current lot's
 * details and the bid log beside the message list. onCreateView fills the lot header from the
 * arguments bundle, wires the buttons, builds the message list from shared preferences and
 * registers with ListenerManager. After that, ListenerManager callbacks update the lot, bid price,
 * floor price and bid log. The send button forwards the text to the bidding screen and to
 * AimMessageSender as "CONMSG:<consignor id>,<text>", and it saves any new text in the org's
 * lists. setSellerHandler must be called before onStart, because onStart and the send button use
 * the handler without a null check.
 */
package com.quarero.modules.bidding;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.custom_widget.NotesEditText;
import com.quarero.datastructures.lists.LiveLot;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.common.BaseDialogFragment;
import com.quarero.modules.common.TutorialUtil;
import com.quarero.modules.livesale.AimMessageSender;
import com.quarero.supports.gcm.ListenerManager;
import com.quarero.supports.utilities.CommonUtil;
import com.quarero.supports.utilities.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SellerSendMessageFragment extends BaseDialogFragment implements ListenerManager.BiddingLogsChangeListener, ListenerManager.ListenerInstanceListener,  ListenerManager.SellerViewMessageListener {

    public static final String MESSAGE_DIALOG_TAG = "message_dialog";
    /**
     * Backing list of the ListView, holding the org's built-in messages followed by custom ones.
     * defineAdapter replaces this reference with the list parsed from preferences and gives that
     * same object to the adapter, so later add and remove calls change the rows directly before
     * notifyDataSetChanged.
     */
    private ArrayList<String> stockMessageList = new ArrayList<>();
    /**
     * Messages the user typed that are not built-in. It is saved under the orgId + CUSTOM_MESSAGE
     * key and reloaded only in setUpMessageList.
     */
    private ArrayList<String> customMessageList = new ArrayList<>();
    /**
     * Suffix added to orgId to form the preference key of the custom list, for example "US" gives
     * "USCustomMessage".
     */
    private String CUSTOM_MESSAGE = "CustomMessage";

    private ArrayAdapter<String> arrayAdapter;
    private ListView stockMessageListView;
    private NotesEditText messageEditText;
    private ImageView mCloseButton;
    private Button bn_send;
    private TextView mBidInfo;

    /**
     * Supplies the sale input, bidding data and bidding screen. Only matchSaleId checks it for
     * null.
     */
    private SellerViewBase.SellerViewPagerHandler sellerHandler;
    private NestedScrollView bidlogScrollView;
    private View rootView;

    private ImageView im_vehicle;
    private TextView run_number, vehicleDetails, vin, price_percentage, current_bid;
    /**
     * Built lazily by getInstanceId.
     */
    private String instance_id = null;

    public SellerSendMessageFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.seller_view_send_message, container, false);
        stockMessageListView = (ListView) rootView.findViewById(R.id.stockMessageList);
        bn_send = (Button) rootView.findViewById(R.id.btnSend);
        messageEditText = (NotesEditText) rootView.findViewById(R.id.messageInput);
        // The stock list is hidden when the input is tapped and shown again when the back key is
        // released while the keyboard is up.
        messageEditText.setKeyImeChangeListener(new NotesEditText.KeyImeChange() {
            @Override
            public void onKeyIme(int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    stockMessageListView.setVisibility(View.VISIBLE);
                }
            }
        });
        messageEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stockMessageListView.setVisibility(View.GONE);
            }
        });
        mCloseButton = (ImageView) rootView.findViewById(R.id.closeButton);
        mBidInfo = (TextView) rootView.findViewById(R.id.bidInfo);
        im_vehicle = (ImageView) rootView.findViewById(R.id.im_vehicle_placeholder);
        run_number = (TextView) rootView.findViewById(R.id.txt_run);
        vehicleDetails = (TextView) rootView.findViewById(R.id.txt_vehicle_description);
        vin = (TextView) rootView.findViewById(R.id.txt_vin);
        price_percentage = (TextView) rootView.findViewById(R.id.txt_price_percent);
        current_bid = (TextView) rootView.findViewById(R.id.txt_current_bid);
        bidlogScrollView = (NestedScrollView) rootView.findViewById(R.id.bidLogContainer);

        // Each argument is read under a key that is a string resource's text, so the caller must
        // store the values under the same resource strings, and getArguments() must not be null.
        run_number.setText(getArguments().getString(getResources().getString(R.string.run)));
        vehicleDetails.setText(getArguments().getString(getResources().getString(R.string.vehicle_details)));
        vin.setText(getArguments().getString(getResources().getString(R.string.vin)));
        price_percentage.setText(getArguments().getString(getResources().getString(R.string.price_percentage)));
        current_bid.setText(getArguments().getString(getResources().getString(R.string.current_bid)));

        // Here the text colour is applied as a colour value, while the background argument is a
        // drawable resource id resolved through ContextCompat.
        int text_color = getArguments().getInt(getResources().getString(R.string.text_colour));
        current_bid.setTextColor(text_color);
        price_percentage.setTextColor(text_color);

        int background_color = getArguments().getInt(getResources().getString(R.string.background_colour));
        current_bid.setBackground(ContextCompat.getDrawable(Liveblock.context, background_color));

        // The thumbnail URL comes from the resize template formatted with the image server URL and
        // the thumb name. Without a thumb, the layout's own image stays.
        String thumb = getArguments().getString(getResources().getString(R.string.image));
        if (thumb != null) {
            String urlImage = String.format(getString(R.string.url_thumb_image_request_resize), User.getUser().imageServerUrl, thumb);
            CommonUtil.loadImage(urlImage, im_vehicle, null, null);
        }

        // Registration with ListenerManager comes last, after every view has been looked up, so
        // lot and bid callbacks find their views.
        setUpBnClick();
        setUpAdapter();
        setStockClickListener();
        ListenerManager.updateListener(this, "onCreate");

        return rootView;
    }

    /**
     * Any exception from dismiss, such as when the activity state is already saved, is dropped so
     * a close tap cannot crash.
     */
    private void dismissFragmentDialog(){
        try {
            dismiss();
        } catch (Exception e) { }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ListenerManager.updateListener(this, "onActivityCreated");

        messageEditText.requestFocus();
        // ADJUST_NOTHING keeps the dialog from resizing or moving when the keyboard opens for the
        // focused input.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onStart() {
        super.onStart();

        ListenerManager.updateListener(this, "onStart");

        // The dialog fills the screen width and takes only the height its content needs.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Seeds the log with the bidding screen's current text, since onBidLogsChanged only
        // delivers later changes.
        updateBidLogs(sellerHandler.getBiddingScreenFragment().getBidInfoLogs());

    }

    @Override
    public void onResume() {
        super.onResume();

        ListenerManager.updateListener(this, "onResume");

    }

    private void setUpBnClick() {
        bn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = messageEditText.getText().toString();
                // Analytics label in the form "<sale caption>, <sale id>, <bidder id>". Built-in
                // and typed texts are counted as separate events.
                String gaContent = sellerHandler.getBiddingInput().getSaleCption() + ", " + sellerHandler.getBiddingInput().getSaleID() + ", "
                        + sellerHandler.getBiddingData().getBidderId();

                if(message != null && isStockMessage(message)) {
                    Liveblock.getLiveblock().trackingEvent(getString(R.string.GAI_EVENT_CATEGORY_SELLER_VIEW), "Stock Message", gaContent);
                }

                if(message != null && !isStockMessage(message)) {
                    Liveblock.getLiveblock().trackingEvent(getString(R.string.GAI_EVENT_CATEGORY_SELLER_VIEW), "Custom Message", gaContent);
                }

                if (!CommonUtil.isEmpty(message)) {

                    // Checks whether the text is already a row, built-in or saved custom, so that
                    // it is not added or saved twice.
                    boolean messageExist = false;
                    for(int i=0; i<stockMessageList.size(); i++){
                        if(message.equals(stockMessageList.get(i))){
                            messageExist = true;
                        }
                    }

                    if(message != null) {
                        // The bidding screen gets the HTML-escaped text alone. The wire string is
                        // escaped as a whole later, in sendMessageBnPressed.
                        sellerHandler.getBiddingScreenFragment().bidder_AddInfo(Html.escapeHtml(message));
                        StringBuilder passMessage = new StringBuilder();
                        // Example: consignor id 42 and text "Hi" give "CONMSG:42,Hi".
                        passMessage.append("CONMSG:");
                        passMessage.append(sellerHandler.getBiddingData().getCurrentLot()
                                .getConsignorid()).append(",").append(message);
                        sendMessageBnPressed(passMessage.toString());
                        messageEditText.setText("");

                        // New text is appended after every existing row. Only non-built-in text
                        // also goes to the custom list, and both lists are saved as JSON.
                        if(!messageExist){
                            stockMessageList.add(message);

                            if(!isStockMessage(message)){
                                customMessageList.add(message);
                            }

                            arrayAdapter.notifyDataSetChanged();
                            CommonUtil.saveStringSharePreference("Liveblock", User.getUser().orgId, new Gson().toJson(stockMessageList));
                            CommonUtil.saveStringSharePreference("Liveblock", User.getUser().orgId+CUSTOM_MESSAGE, new Gson().toJson(customMessageList));

                            // Clears the StockMessage flag that setUpAdapter checks, so the next
                            // open uses the saved list as it stands instead of rebuilding it from
                            // resources.
                            TutorialUtil.saveToturial("StockMessage", false);
                        }
                    }
                }
            }
        });

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissFragmentDialog();
            }
        });
    }

    private void setUpAdapter(){
        // On the first open for an org, the saved list is seeded from the built-in array: the US
        // array when orgId is "US", and the CA array for any other org.
        if(CommonUtil.getStringSharePreference("Liveblock", User.getUser().orgId, null) == null){
            if(User.getUser().orgId.equals("US")){
                CommonUtil.saveStringSharePreference("Liveblock", User.getUser().orgId, new Gson().toJson(getResources().getStringArray(R.array.stock_message_us)));
            } else {
                CommonUtil.saveStringSharePreference("Liveblock", User.getUser().orgId, new Gson().toJson(getResources().getStringArray(R.array.stock_message_ca)));
            }
        }

        // With the flag set, the list is rebuilt from the built-ins plus the saved custom messages
        // and then re-saved. Otherwise the saved list is used as is, keeping any swiped removals.
        // Either way, defineAdapter reads the list back from preferences.
        if(TutorialUtil.showToturial("StockMessage")){
            setUpMessageList();
            defineAdapter();
        } else {
            defineAdapter();
        }

        stockMessageListView.setAdapter(arrayAdapter);
    }

    private void setStockClickListener(){
        stockMessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only copies the row's text into the input; sending still needs the send
                // button.
                messageEditText.setText((String)stockMessageListView.getItemAtPosition(position));
            }
        });
    }

    /**
     * The remove button drops the row at the position bound in getView. It also drops the matching
     * custom entries and re-saves both lists, so a removed custom message is not restored when the
     * list is rebuilt.
     */
    private void setUpSwipeMenu(final int position, final SwipeLayout swipeLayout, Button swipeIconRemove, View convertView,  TextView messageText){

        if(swipeLayout != null) {
            swipeIconRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeLayout.close();

                    for(int i=0; i<customMessageList.size(); i++){
                        if(stockMessageList.get(position).equals(customMessageList.get(i))){
                            customMessageList.remove(i);
                            CommonUtil.saveStringSharePreference("Liveblock", User.getUser().orgId+CUSTOM_MESSAGE, new Gson().toJson(customMessageList));
                        }
                    }

                    stockMessageList.remove(position);
                    arrayAdapter.notifyDataSetChanged();
                    CommonUtil.saveStringSharePreference("Liveblock", User.getUser().orgId, new Gson().toJson(stockMessageList));

                    TutorialUtil.saveToturial("StockMessage", false);
                }
            });
        }
    }

    /**
     * Exact, case-sensitive match against the org's built-in array, chosen the same way as in
     * setUpAdapter: US for "US", CA otherwise.
     */
    private boolean isStockMessage(String message){
        if(User.getUser().orgId.equals("US")){
            for(int i = 0; i<getResources().getStringArray(R.array.stock_message_us).length; i++){
                if(message.equals(getResources().getStringArray(R.array.stock_message_us)[i])){
                    return true;
                }
            }
        } else {
            for(int i = 0; i<getResources().getStringArray(R.array.stock_message_ca).length; i++){
                if(message.equals(getResources().getStringArray(R.array.stock_message_ca)[i])){
                    return true;
                }
            }
        }

        return false;
    }

    private void defineAdapter(){

        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        // The saved value always exists at this point, because setUpAdapter seeds it before
        // calling here.
        stockMessageList = gson.fromJson(CommonUtil.getStringSharePreference("Liveblock", User.getUser().orgId, null), type);

        arrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.stock_message_item, stockMessageList) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                boolean firstCustomMessage = false;
                boolean isStockMessage = isStockMessage(stockMessageList.get(position));

                if(isStockMessage){
                    convertView = LayoutInflater.from(Liveblock.context).inflate(R.layout.stock_message_item, null);
                } else {
                    if(position>0){
                        boolean isAboveStockMessage = isStockMessage(stockMessageList.get(position-1));
                        if(isAboveStockMessage){
                            firstCustomMessage = true;
                        }
                    }

                    if(firstCustomMessage){
                        convertView = LayoutInflater.from(Liveblock.context).inflate(R.layout.custom_message_item_first, null);
                    } else {
                        convertView = LayoutInflater.from(Liveblock.context).inflate(R.layout.custom_message_item, null);
                    }

                }

                final SwipeLayout currentSwipeLayout = (SwipeLayout) convertView.findViewById(R.id.messageSwipeLayout);
                Button swipeIconRemove = (Button) convertView.findViewById(R.id.swipeIconRemove);
                TextView messageTextView = (TextView) convertView.findViewById(R.id.messageText);
                messageTextView.setText(stockMessageList.get(position));

                // Only layouts that contain a messageSwipeLayout get a remove action.
                if(currentSwipeLayout != null) {
                    setUpSwipeMenu(position, currentSwipeLayout, swipeIconRemove, convertView, messageTextView);
                }

                return convertView;
            }
        };
    }

    private void setUpMessageList(){

        // Starts again from the org's built-ins and appends the saved custom messages after them.
        stockMessageList.clear();

        if(User.getUser().orgId.equals("US")){
            Collections.addAll(stockMessageList, getResources().getStringArray(R.array.stock_message_us));
        } else {
            Collections.addAll(stockMessageList, getResources().getStringArray(R.array.stock_message_ca));
        }

        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        String customMessageListString = CommonUtil.getStringSharePreference("Liveblock", User.getUser().orgId+CUSTOM_MESSAGE, null);

        // Gson returns null for a missing key, so customMessageList is replaced only when custom
        // messages were saved before.
        if(gson.fromJson(customMessageListString, type) != null){
            customMessageList = gson.fromJson(CommonUtil.getStringSharePreference("Liveblock", User.getUser().orgId+CUSTOM_MESSAGE, null), type);
            stockMessageList.addAll(customMessageList);
        }

        // Saves the combined list under orgId, which is where defineAdapter reads it.
        CommonUtil.saveStringSharePreference("Liveblock", User.getUser().orgId, new Gson().toJson(stockMessageList));
    }
    protected void setSellerHandler(SellerViewBase.SellerViewPagerHandler sellerHandler) {
        this.sellerHandler = sellerHandler;
    }

    /**
     * Escapes the whole wire string, prefix included, and queues it for the sale's integer id.
     */
    protected void sendMessageBnPressed(String message) {
        String result = htmlEscape(message);
        AimMessageSender.appendMessage(sellerHandler.getBiddingInput().getSaleIDInt(),result);
        com.quarero.supports.utilities.Log.d("Send aim message: ",result);
    }

    @Override
    public void onBidLogsChanged(String saleId, String bidLogs) {
        // Logs for any other sale are ignored.
        if(matchSaleId(saleId)) {
            updateBidLogs(bidLogs);
        }
    }

    private void updateBidLogs(String bidLogs) {
        // mBidInfo is null until onCreateView has run, and the update is skipped then.
        if(mBidInfo != null) {
            mBidInfo.setText(bidLogs);
            // The scroll to the bottom is posted 100 ms later so that it runs after the new text
            // is laid out, keeping the latest entry in view.
            bidlogScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bidlogScrollView.fullScroll(View.FOCUS_DOWN);
                }
            }, 100);
        }
    }

    private boolean matchSaleId(String saleId) {
        // Returns false when the handler, input, current sale id or the given id is missing.
        if(sellerHandler != null && sellerHandler.getBiddingInput() != null
                && sellerHandler.getBiddingInput().getSaleID() != null && saleId != null) {
            String currentSaleId = sellerHandler.getBiddingInput().getSaleID();
            return currentSaleId.equals(saleId);
        }
        return false;
    }

    @Override
    public String getInstanceId() {
        // Built once from the class name and hashCode, for example
        // "com.quarero.modules.bidding.SellerSendMessageFragment_12345", and reused for the
        // object's life.
        if(instance_id == null) {
            instance_id = this.getClass().getName() + "_" + hashCode();
        }
        return  instance_id;
    }

    @Override
    public void onLotChanged(LiveLot liveLot) {
        // Updates the header for the new lot and clears any draft. Any exception, such as from a
        // callback arriving while the views are absent, is logged and dropped.
        try {
            vin.setText(liveLot.getVIN());
            // Example: year 2015, make Ford, model F-150 give "2015 Ford F-150".
            vehicleDetails.setText(liveLot.getYear() + " " + liveLot.getMake() + " " + liveLot.getModel());
            run_number.setText(liveLot.getRun_num());
            messageEditText.setText("");

            if (liveLot.getThumb() != null) {
                String urlImage = String.format(getString(R.string.url_thumb_image_request_resize), User.getUser().imageServerUrl, liveLot.getThumb());
                CommonUtil.loadImage(urlImage, im_vehicle, null, null);
            } else {
                // Without a thumb, the no-image drawable replaces the previous lot's picture.
                im_vehicle.setImageDrawable(getResources().getDrawable(R.drawable.noimage));
            }
        } catch(Exception e){
            Log.d(MESSAGE_DIALOG_TAG, e.toString());
        }
    }

    @Override
    public void onLotBidPriceChanged(String bidPrice, int bidValueTextColor, int bidValueBackground) {

        try {
            current_bid.setText(bidPrice);
            current_bid.setBackground(ContextCompat.getDrawable(Liveblock.context, bidValueBackground));
            // Unlike onCreateView, this callback receives the text colour as a resource id and
            // resolves it through getResources().getColor.
            current_bid.setTextColor(getResources().getColor(bidValueTextColor));
            price_percentage.setTextColor(getResources().getColor(bidValueTextColor));
        } catch(Exception e){
            Log.d(MESSAGE_DIALOG_TAG, e.toString());
        }

    }

    @Override
    public void onDataPatchChanged(String floorPrice, String floorPercentage) {
        try {
            // Example: "12,000" and "95%" give "12,000 95%".
            price_percentage.setText(floorPrice + " " + floorPercentage);
        } catch(Exception e){
            Log.d(MESSAGE_DIALOG_TAG, e.toString());
        }
    }

    // HTML-escapes the input, then rewrites decimal character references and &amp;, &lt;, &gt; as hex references
    private String htmlEscape(String input){
        String htmlEscapedInput = Html.escapeHtml(input);
        // Html.escapeHtml writes non-ASCII characters as decimal references, for example "é" as
        // "&#233;". The lookbehind and lookahead keep "&#" and ";" out of the match, so only the
        // digits "233" are replaced with "xe9", giving "&#xe9;".
        Pattern pattern = Pattern.compile("(?<=&#)(\\d+?)(?=;)");
        Matcher matcher = pattern.matcher(htmlEscapedInput);

        // rep holds only "x" and hex digits, so no "$" or "\" reaches appendReplacement's group
        // syntax.
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            String match = htmlEscapedInput.substring(start, end);
            String rep = "x"+Integer.toHexString(Integer.valueOf(match));
            matcher.appendReplacement(sb, rep);
        }

        // Copies the text after the last match unchanged.
        matcher.appendTail(sb);
        // The named entities are rewritten after the loop so the hex references added here are not
        // touched by it. For example, "a<b" becomes "a&lt;b" and then "a&#x3C;b".
        return sb.toString().replace("&amp;","&#x26;").replace("&lt;","&#x3C;").replace("&gt;","&#x3E;");
    }
}
