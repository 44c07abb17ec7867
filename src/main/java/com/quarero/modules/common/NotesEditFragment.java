/*
 * Shows a dialog for editing the free-text note on one vehicle, under a summary of that vehicle,
 * and saves or deletes the note through the REST service. setVehicle has to be called before the
 * view is created, because onCreateView fills the summary and the editor from the static vehicle
 * field and the locally stored note. Saving sends the trimmed text, and empty text is deleted
 * instead. Every server reply closes the progress dialog and the dialog itself and then shows a
 * toast. The swipe layout callbacks place the views in one column in portrait and in two halves in
 * landscape.
 */
package com.quarero.modules.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.custom_widget.ConstraintDef;
import com.quarero.custom_widget.ConstraintDefGroup;
import com.quarero.custom_widget.DeviceDef;
import com.quarero.custom_widget.NotesEditText;
import com.quarero.custom_widget.SuperSwipeLayout;
import com.quarero.datastructures.lists.Vehicle;
import com.quarero.datastructures.lists.WatchList;
import com.quarero.supports.rest_client.DataManager;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.utilities.CommonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * Implements the swipe layout listener so the layout can ask this fragment how to arrange its
 * views for the device orientation.
 */
public class NotesEditFragment extends BaseDialogFragment
        implements SuperSwipeLayout.SwipeLayoutListener {

    public static final String NOTES_DIALOG_TAG = "notes_dialog";
    private ImageView mCloseButton;
    private Button mSaveButton;
    private NotesEditText mEditTextNotes;
    private TextView mNotesCount;
    /**
     * Static, so every instance shares one vehicle and the last setVehicle call wins; null means
     * no summary, no counter update and no save or delete request.
     */
    private static Vehicle vehicle;
    private View rootView;
    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader;
    private Button mDeleteButton;
    private RelativeLayout vehicleInfoLayout;
    private ConstraintLayout titleLayout, buttonLayout;
    private SuperSwipeLayout notesLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching to the container; the returned view becomes the dialog
        // content, and every lookup below and in later methods goes through rootView.
        rootView = inflater.inflate(R.layout.fragment_notes_edit, container, false);
        initImageLoader();

        mCloseButton = (ImageView) rootView.findViewById(R.id.closeButton);
        mDeleteButton = (Button) rootView.findViewById(R.id.delete_notes_btn);
        mSaveButton = (Button) rootView.findViewById(R.id.save_notes_btn);
        mEditTextNotes = (NotesEditText) rootView.findViewById(R.id.editTextNotes);
        mNotesCount = (TextView) rootView.findViewById(R.id.notesCount);
        vehicleInfoLayout = (RelativeLayout) rootView.findViewById(R.id.vehicleInfoLayout);
        titleLayout = rootView.findViewById(R.id.title_layout);
        buttonLayout = rootView.findViewById(R.id.button_layout);
        notesLayout = rootView.findViewById(R.id.mainLayout);
        // Registers this fragment for the layout's callbacks, including getConstraintViews below.
        notesLayout.setDragViewSwipeListener(this);
        initEditTextBehavior();

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissFragmentDialog();
            }
        });

        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteNotes();
            }
        });

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed first, so text made only of spaces or line breaks counts as empty and
                // deletes the stored note.
                String notes = mEditTextNotes.getText().toString().trim();
                int notesLen = notes.length();
                if (notesLen == 0) {
                    deleteNotes();
                } else {
                    saveNotes(notes);

                }
                // Recorded right after the request starts, whichever branch ran, so it does not
                // reflect whether the server accepted the change.
                Liveblock.getLiveblock().trackingEvent(getString(R.string.GAI_EVENT_CATEGORY_NOTES), "Vehicle Details Screen", "Edit/Create/Delete");
            }
        });
        // Must run after the views above are looked up, since it writes into mNotesCount,
        // mEditTextNotes and the summary views.
        renderVehicleInfo();
        Liveblock.getLiveblock().trackingEvent(getString(R.string.GAI_EVENT_CATEGORY_NOTES), "Lists", "View");
        return rootView;
    }

    private void dismissFragmentDialog() {
        // Any exception from dismiss is swallowed, so a late server callback or back press cannot
        // crash the app while the dialog is closing.
        try {
            dismiss();
        } catch (Exception ex) {

        }
    }

    private void initEditTextBehavior() {
        // No horizontal scrolling and no line cap, so long notes wrap onto as many lines as they
        // need.
        mEditTextNotes.setHorizontallyScrolling(false);
        mEditTextNotes.setMaxLines(Integer.MAX_VALUE);
        mEditTextNotes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mEditTextNotes.setCursorVisible(true);
                // Returning false leaves the touch unconsumed, so the EditText still moves the
                // cursor and opens the keyboard as usual.
                return false;
            }
        });
        mEditTextNotes.setKeyImeChangeListener(new NotesEditText.KeyImeChange() {
            @Override
            public void onKeyIme(int keyCode, KeyEvent event) {
                // Only the key-up of Back closes the dialog; checking the action keeps a single
                // press from dismissing twice (once on down, once on up).
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    dismissFragmentDialog();
                }
            }
        });
        mEditTextNotes.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence,
                                          int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence,
                                      int i, int i2, int i3) {
                int notesCount;
                // Remaining characters are the configured limit minus the current length; with a
                // limit of 200 and 30 characters typed, the counter shows 170.
                notesCount = Liveblock.getLiveblock()
                        .getResources().getInteger(R.integer.notes_character_count) - charSequence.length();
                mNotesCount.setText(String.valueOf(notesCount));
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Focus goes to the editor and the soft keyboard is forced open, so typing can start as
        // soon as the dialog appears.
        mEditTextNotes.requestFocus();
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart, once the dialog window exists, so the dialog spans the screen width and
        // is only as tall as its content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setVehicle(Vehicle vehicle) {
        // Writes the shared static field, so the value must be set before the fragment is shown
        // for the summary and note to appear.
        NotesEditFragment.vehicle = vehicle;
    }


    private void renderVehicleInfo() {
        // Without a vehicle the views keep their layout defaults, and the counter is not set until
        // the user types.
        if (vehicle != null) {
            Activity activity = getActivity();
            // The thumbnail URL is built from a string resource and the vehicle's photo link,
            // using the placeholder and cache options from initImageLoader.
            CommonUtil.loadImage(activity.getString(R.string.url_thumb_image_request), vehicle.getPhotoLink(),
                    (ImageView) rootView.findViewById(R.id.vehicleIcon), imageLoader, imageOptions);

            // Display basic information
            String vehicleTitle = BaseVehicleListFragment.assembleVehicleTitle(false, vehicle);
            setTextViewValue(R.id.vehicleTitle, CommonUtil.fromHtml(vehicleTitle));

            setTextViewValue(R.id.vehicle_vin, vehicle.getVin());
            setTextViewValue(R.id.auction_location,
                    BaseVehicleListFragment.getAuctionLocation(vehicle));

            String odo = vehicle.getOdometer() + " " + vehicle.getMileage_type();
            setTextViewValue(R.id.vehicle_odo, odo);
            setTextViewValue(R.id.vehicle_color, vehicle.getColour());
            setTextViewValue(R.id.lane_run_saleType, CommonUtil.fromHtml(BaseVehicleListFragment.getLaneRunSaleType(vehicle)));
            String engineType = vehicle.getEngine() + ", " + vehicle.getTransmission();
            setTextViewValue(R.id.vehicle_engineType, engineType);
            setTextViewValue(R.id.vehicle_date_time, BaseVehicleListFragment.getAuctionDateTime(vehicle));
            setTextViewValue(R.id.vehcile_Autograde, CommonUtil.convertGradeNew(vehicle.getGrade(), vehicle.getAutograde()));
            setTextViewValue(R.id.vehicle_consignor, vehicle.getConsignor());

            // The existing note comes from the local data store by vehicle id; null becomes an
            // empty string, so a vehicle without a note starts with the full counter.
            String vehicleNotes = DataManager.getVehicleNotesByLaiVehicleId(vehicle.getVehId());
            vehicleNotes = vehicleNotes == null ? "" : vehicleNotes.trim();
            int notesCount = vehicleNotes.length();
            // Computed from the trimmed note; setText just below fires the text watcher, which
            // recomputes the same value from the editor contents.
            mNotesCount.setText(String.valueOf(Liveblock.getLiveblock()
                    .getResources().getInteger(R.integer.notes_character_count) - notesCount));
            mEditTextNotes.setText(vehicleNotes);
        }
    }

    private void initImageLoader() {
        // The same placeholder image covers loading, an empty link and a failed load. Images are
        // cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of four.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.noimage)
                .showImageForEmptyUri(R.drawable.noimage)
                .showImageOnFail(R.drawable.noimage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader = ImageLoader.getInstance();
    }

    private void setTextViewValue(int id, Spanned value) {
        // -1 is treated as "no view", and a null value leaves the view's layout text in place
        // instead of clearing it.
        if (id == -1 || value == null)
            return;

        TextView textView = (TextView) rootView.findViewById(id);
        if (textView != null) {
            textView.setText(value);
        }

    }


    /**
     * Same checks as the Spanned overload, for plain strings such as the VIN and consignor.
     */
    private void setTextViewValue(int id, String value) {
        if (id == -1 || value == null)
            return;

        TextView textView = (TextView) rootView.findViewById(id);
        if (textView != null) {
            textView.setText(value);
        }
    }

    private void saveNotes(final String notes) {
        if (vehicle != null) {
            // The progress dialog stays up until handleUpdatedReturn closes it on one of the reply
            // paths below.
            showProgressDialog("");
            ServiceUtil.createEditUserNotes(vehicle.getVehId(), notes, false, new RestHandler() {
                @Override
                protected void onReturn(RestResult result) {
                    // If the fragment has been detached by the time the reply arrives, nothing
                    // further runs: no toast and no watch-list change.
                    if (getActivity() != null) {
                        if (result.isSuccess()) {
                            // A saved note also puts the vehicle on the watch list; a vehicle that
                            // is already watched skips the second request.
                            boolean isWatched = WatchList.isWatch(vehicle.getVehId());
                            if (isWatched) {
                                handleUpdatedReturn("Note Saved");
                            } else {
                                // The watch-list reply is not checked, so "Note Saved" appears
                                // even if adding to the watch list fails.
                                ServiceUtil.addVehicleToWatchList(vehicle.getVehId(), vehicle.getVehListId(), false, new RestHandler() {
                                    @Override
                                    public void onReturn(RestResult result) {
                                        handleUpdatedReturn("Note Saved");
                                    }
                                });
                            }
                        } else {
                            handleUpdatedReturn("Notes are currently unavailable");
                        }
                    }
                }
            });
        }
    }

    private void handleUpdatedReturn(String message) {
        // Closes the progress dialog before the notes dialog; a null message skips the toast.
        dismissProgressDialog();
        dismissFragmentDialog();
        if (message != null) {
            showToastText(message);
        }
    }

    private void deleteNotes() {
        if (vehicle != null) {
            showProgressDialog("");
            // Unlike saveNotes, this reply does not check for an attached activity before closing
            // the dialogs and showing the toast.
            ServiceUtil.deleteUserNotes(vehicle.getVehId(), false, new RestHandler() {
                @Override
                protected void onReturn(RestResult result) {
                    dismissProgressDialog();
                    dismissFragmentDialog();
                    if (result.isSuccess()) {
                        showToastText("Note Deleted");
                    } else {
                        showToastText("Notes are currently unavailable");
                    }
                }
            });
        }
    }

    /**
     * The drag and re-constraint hooks need no action for this dialog.
     */
    @Override
    public void onDragViewOpen(int direction) {

    }

    @Override
    public void onDragViewClose() {

    }

    @Override
    public void preReConstraint() {

    }

    @Override
    public void afterReConstraint() {

    }

    @Override
    public ArrayList<ConstraintDefGroup> getConstraintViews(DeviceDef deviceType) {
        ConstraintDefGroup constraintDefGroupLeft = new ConstraintDefGroup();
        ConstraintDefGroup constraintDefGroupRight = new ConstraintDefGroup();

        if (deviceType.isPortrait()) {
            // Portrait puts all four sections in the left group, spanning the left to right
            // guidelines, and leaves the right group empty.
            constraintDefGroupLeft.setLeftViewId(R.id.guideLineIdLeft);
            constraintDefGroupLeft.setRightViewId(R.id.guideLineIdRight);

            constraintDefGroupLeft.add(new ConstraintDef(R.id.title_layout));
            constraintDefGroupLeft.add(new ConstraintDef(R.id.vehicleInfoLayout));
            constraintDefGroupLeft.add(new ConstraintDef(R.id.editTextNotes));
            constraintDefGroupLeft.add(new ConstraintDef(R.id.button_layout));
        } else {
            // Landscape splits the screen at the centre guideline: title, buttons and vehicle info
            // on the left, the notes editor on the right.
            constraintDefGroupLeft.setLeftViewId(R.id.guideLineIdLeft);
            constraintDefGroupLeft.setRightViewId(R.id.guideLineIdCenter);

            constraintDefGroupRight.setLeftViewId(R.id.guideLineIdCenter);
            constraintDefGroupRight.setRightViewId(R.id.guideLineIdRight);

            constraintDefGroupLeft.add(new ConstraintDef(R.id.title_layout, -1, -1, R.id.guideLineIdLeft, -1, 0, -1, -1, R.id.guideLineIdRight, -1, -1, -1, -1));
            constraintDefGroupLeft.add(new ConstraintDef(R.id.button_layout, -1, -1, R.id.guideLineIdLeft, -1, -1, R.id.title_layout, -1, R.id.guideLineIdRight, -1, -1, -1, -1));
            constraintDefGroupLeft.add(new ConstraintDef(R.id.vehicleInfoLayout));
            constraintDefGroupRight.add(new ConstraintDef(R.id.editTextNotes, -1, -1, R.id.guideLineIdCenter, -1, -1, R.id.button_layout, -1, R.id.guideLineIdRight, -1, -1, -1, -1));
        }
        // Both groups are always returned in left-then-right order, even when the right group is
        // empty in portrait.
        ArrayList<ConstraintDefGroup> list = new ArrayList<>();
        list.add(constraintDefGroupLeft);
        list.add(constraintDefGroupRight);
        return list;
    }
}
