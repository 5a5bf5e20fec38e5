/*
 * Collects a deposit request and submits it through ParseApi. The amount and detail text come from
 * the arguments; the form supplies the deposit type, bank, optional reference number, date and
 * time, and an optional receipt image. Both pickers edit one shared Calendar, whose time is the
 * timestamp sent. A gallery pick or camera capture starts a DepositImageTask, and its
 * onImageProcessed callback stores the bytes that are uploaded as a ParseFile. The outcome comes
 * back through onEvent as a DEPOSIT event and opens a success, error or wait dialog; only the
 * success path notifies IDepositCallback.
 */
package com.syrivia.apps.ui.deposit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.syrivia.apps.ApplicationConstant;
import com.syrivia.apps.R;
import com.syrivia.apps.bus.EventType;
import com.syrivia.apps.prefix.DepositType;
import com.syrivia.apps.service.ParseApi;
import com.syrivia.apps.ui.AbstractDialogFragment;
import com.syrivia.apps.utils.Logger;
import com.syrivia.apps.utils.preferences.PreferenceStorage;
import com.parse.ParseFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DepositDialogFragment extends AbstractDialogFragment implements
        DatePickerDialog.OnDateSetListener, AdapterView.OnItemSelectedListener,
        TimePickerDialog.OnTimeSetListener, DepositImageTask.IDepositImageCallback {

    /**
     * Argument keys: EXTRA_GAME holds the text shown in the details view and passed with the
     * deposit, and EXTRA_AMOUNT holds the integer amount.
     */
    private static final String EXTRA_AMOUNT = "DepositDialogFragment.Amount";
    private static final String EXTRA_GAME = "DepositDialogFragment.Game";

    /**
     * Shared formatters for the date and time labels. Locale.ENGLISH keeps the AM/PM markers fixed
     * whatever the device language; for example, 14:05 prints as "02:05 PM" with mTimeFormat and
     * as "14:05" with m24TimeFormat.
     */
    private static final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private static final SimpleDateFormat mTimeFormat = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
    private static final SimpleDateFormat m24TimeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    /**
     * Request codes that let onActivityResult tell a gallery pick from a camera capture.
     */
    private static final int SELECT_PICTURE = 1024;
    private static final int CAMERA = 1025;

    String gameUsername;
    /**
     * Base name for the camera output file and for the uploaded ParseFile; it stays "UNKNOWN" if
     * encoding the username throws.
     */
    String fileName = "UNKNOWN";
    int amount;
    String amountDetailText;
    TextView mDepositDetailsText;
    DepositType mDepositType;
    /**
     * The single Calendar that the date and time pickers both write into; its value when the
     * deposit button is pressed is the deposit time sent.
     */
    Calendar mCalendar;
    ArrayAdapter<String> mChoiceAdapter;
    Spinner mBankSpinner;
    Spinner mDepositTypeSpinner;
    TextView mDepositAmount;
    EditText mRefNoInput;
    TableRow mRefRow;
    TextView mDateInput;
    TextView mTimeInput;
    ImageView mImageView;
    /**
     * Null until the first image is processed; the bitmap only feeds the preview, while the
     * stream's bytes are what gets uploaded.
     */
    Bitmap bitmap;
    ByteArrayOutputStream stream;

    /**
     * Holds at most one image task; it is cancelled when a newer activity result arrives or when
     * the dialog is dismissed.
     */
    DepositImageTask task;
    DatePickerDialog datePickerDialog;
    TimePickerDialog timePickerDialog;

    IDepositCallback mCallback;

    /**
     * Puts the amount and detail text in the arguments Bundle, but sets the callback directly on
     * this instance rather than storing it in the Bundle.
     */
    public static DepositDialogFragment newInstance(String gameAmount, int amount, IDepositCallback callback) {
        DepositDialogFragment fragment = new DepositDialogFragment();
        fragment.setCallback(callback);
        Bundle extra = new Bundle();
        extra.putString(EXTRA_GAME, gameAmount);
        extra.putInt(EXTRA_AMOUNT, amount);
        fragment.setArguments(extra);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_deposit, container, false);
        mRefNoInput = (EditText) view.findViewById(R.id.deposit_ref_no);
        mDateInput = (TextView) view.findViewById(R.id.deposit_date);
        mDateInput.setOnClickListener(this);
        mTimeInput = (TextView) view.findViewById(R.id.deposit_time);
        mTimeInput.setOnClickListener(this);
        mBankSpinner = (Spinner) view.findViewById(R.id.deposit_bank);
        mDepositTypeSpinner = (Spinner) view.findViewById(R.id.deposit_type);
        // mDepositType is assigned only through this listener, from the spinner's selected
        // position.
        mDepositTypeSpinner.setOnItemSelectedListener(this);
        mDepositTypeSpinner.setSelection(0);
        view.findViewById(R.id.deposit_btn).setOnClickListener(this);
        // Adapter for the picture-method chooser. In onClick, position 0 of R.array.picture_method
        // means the gallery and position 1 means the camera, so the array order must match.
        mChoiceAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_singlechoice, getResources().getStringArray(R.array.picture_method));
        mImageView = (ImageView) view.findViewById(R.id.deposit_image);
        view.findViewById(R.id.deposit_image_btn).setOnClickListener(this);
        // The preview stays hidden until onImageProcessed delivers a bitmap.
        mImageView.setVisibility(View.GONE);
        mImageView.setOnClickListener(this);
        mDepositAmount = (TextView) view.findViewById(R.id.deposit_amount);
        mDepositDetailsText = (TextView) view.findViewById(R.id.deposit_amount_details_text);
        mRefRow = (TableRow) view.findViewById(R.id.deposit_ref_row);
        return view;
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle extra = getArguments();
        // Without arguments there is no amount to deposit, so the dialog closes.
        if (extra == null) {
            dismissAllowingStateLoss();

        } else {
            amount = extra.getInt(EXTRA_AMOUNT, 0);
            amountDetailText = extra.getString(EXTRA_GAME);

            if (amount <= 0) {
                dismissAllowingStateLoss();
            }

            mDepositDetailsText.setText(amountDetailText);
            mDepositAmount.setText(String.valueOf(amount));
            // The calendar starts at the current moment, and both labels show it until a picker
            // changes it.
            mCalendar = Calendar.getInstance();
            mDateInput.setText(mDateFormat.format(mCalendar.getTime()));
            mTimeInput.setText(mTimeFormat.format(mCalendar.getTime()));
            gameUsername = PreferenceStorage.INSTANCE.getUserName();

            try {
                // Uri.encode percent-escapes characters unsafe in a file or URI name; for example,
                // the username "a b" becomes "a%20b".
                fileName = Uri.encode(gameUsername);
            } catch (Exception ex) {
                Logger.error(DepositDialogFragment.class.getSimpleName(), ex.getMessage(), ex);
            }
        }
    }

    @Override
    public int getDialogTitle() {
        return R.string.btn_deposit;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closes any open date picker and cancels any image processing still in progress before
        // the superclass handles the dismissal.
        if (datePickerDialog != null) {
            datePickerDialog.dismiss();
            datePickerDialog = null;
        }

        if (task != null) {
            task.cancel(true);
            task = null;
        }

        super.onDismiss(dialog);
    }

    public void setCallback(IDepositCallback callback) {
        this.mCallback = callback;
    }

    protected boolean checkInput() {
        // Allows submission only while the fragment is attached to an activity and is not being
        // removed; the form fields are not checked here.
        return getActivity() != null && !isRemoving();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.deposit_image_btn:
                // Clears any previous alert before the chooser takes over mAlertDialog.
                hideAlertDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.title_select_picture);
                builder.setAdapter(mChoiceAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            // Index 0 lets any image app answer through the system chooser; its
                            // content Uri comes back in the result Intent's data.
                            case 0:
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(Intent.createChooser(intent, getString(R.string.title_select_picture)), SELECT_PICTURE);
                                break;
                            case 1:
                                // The camera writes to a fixed file in the external storage root
                                // named after fileName. onActivityResult rebuilds the same path,
                                // so fileName must not change between the two calls.
                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory() + File.separator + fileName + ".jpg")));
                                startActivityForResult(cameraIntent, CAMERA);
                                break;
                        }
                        dialogInterface.dismiss();
                    }
                });

                builder.setCancelable(true);
                builder.setNegativeButton(android.R.string.cancel, null);

                mAlertDialog = builder.create();
                mAlertDialog.show();
                break;
            case R.id.deposit_image:

                break;
            case R.id.deposit_date:
                // Dismisses any open date picker first so only one exists; the new picker starts
                // from the Calendar's current date.
                if (datePickerDialog != null) {
                    datePickerDialog.dismiss();
                    datePickerDialog = null;
                }

                datePickerDialog = new DatePickerDialog(getActivity(), this, mCalendar.get(Calendar.YEAR),
                        mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE));

                datePickerDialog.show();
                break;
            case R.id.deposit_time:
                if (timePickerDialog != null) {
                    timePickerDialog.dismiss();
                    timePickerDialog = null;
                }

                // The picker uses 24-hour mode when the device setting asks for it.
                timePickerDialog = new TimePickerDialog(getActivity(), this, mCalendar.get(Calendar.HOUR_OF_DAY),
                        mCalendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));

                timePickerDialog.show();
                break;
            case R.id.deposit_btn:
                if (checkInput()) {
                    showProgressDialog(R.string.status_submit);
                    String refNo = mRefNoInput.getText() == null ? null : mRefNoInput.getText().toString();

                    // ATM and cash deposits carry no reference number
                    switch (mDepositType) {
                        case ATM:
                        case CASH_DEPOSIT:
                            refNo = null;
                            break;
                    }

                    // Attaches an image file named fileName + ".jpg" only if an image has been
                    // processed; otherwise it sends null. This fragment handles the outcome in the
                    // DEPOSIT case of onEvent.
                    ParseApi.INSTANCE.submitDeposit(amount, amountDetailText, mDepositType,
                            mBankSpinner.getSelectedItem().toString(), refNo, mCalendar.getTime(),
                            stream != null ? new ParseFile(fileName + ".jpg", stream.toByteArray()) : null);
                }

                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public void onEvent(boolean status, EventType eventType, long timeLeft, String message) {
        // Only DEPOSIT events are handled; every other event type is ignored.
        switch (eventType) {
            case DEPOSIT:
                // The success dialog cannot be cancelled, so the user must press OK, which
                // notifies the callback if one is set and then closes this dialog.
                if (status) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.dialog_deposit_title, mDepositType.getTypeName()));
                    builder.setMessage(R.string.dialog_request_success_content);
                    builder.setCancelable(false);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (mCallback != null) {
                                mCallback.onDepositSuccess();
                            }

                            dismissAllowingStateLoss();
                        }
                    });

                    mAlertDialog = builder.create();
                    mAlertDialog.show();

                } else if (timeLeft == -1) {
                    showErrorDialog(message);

                } else {
                    // Any other timeLeft is read as milliseconds. For example, 90500 becomes 90
                    // seconds because toSeconds truncates, and it is shown beside the attempt
                    // window converted to minutes from DEFAULT_DEPOSIT_ATTEMPT.
                    hideAlertDialog();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.dialot_time_left_title);
                    builder.setMessage(getString(R.string.dialot_time_left_content,
                            TimeUnit.MILLISECONDS.toMinutes(ApplicationConstant.DEFAULT_DEPOSIT_ATTEMPT),
                            TimeUnit.MILLISECONDS.toSeconds(timeLeft)));
                    builder.setPositiveButton(android.R.string.ok, null);
                    mAlertDialog = builder.create();
                    mAlertDialog.show();
                }

                break;
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        if (mCalendar != null) {
            // set(year, month, day) leaves the hour and minute unchanged. The month arrives
            // zero-based from DatePicker, so 0 means January, which mDateFormat prints as 01.
            mCalendar.set(year, month, day);

            if (mDateInput != null) {
                mDateInput.setText(mDateFormat.format(mCalendar.getTime()));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture leaves the previous image and stream in place.
        if (resultCode == Activity.RESULT_OK) {
            hideProgressDialog();

            // Cancels the earlier task so that only the newest image is processed.
            if (task != null) {
                task.cancel(true);
                task = null;
            }

            try {
                switch (requestCode) {
                    case SELECT_PICTURE:
                        // If the result Intent is null, the exception is caught below, which hides
                        // the progress dialog and logs the error.
                        Uri uri = data.getData();
                        if (uri != null) {
                            showProgressDialog(R.string.status_process_image);
                            task = new DepositImageTask(getActivity(), uri, this);
                            task.execute();
                        }
                        break;
                    case CAMERA:
                        showProgressDialog(R.string.status_process_image);
                        // The same path the camera intent was told to write to.
                        File file = new File(Environment.getExternalStorageDirectory() + File.separator + fileName + ".jpg");
                        task = new DepositImageTask(getActivity(), Uri.fromFile(file), this);
                        task.execute();
                        break;
                    default:
                        break;
                }
            } catch (Exception ex) {
                hideProgressDialog();
                Logger.error(DepositDialogFragment.class.getSimpleName(), ex.getMessage(), ex);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (!isRemoving()) {

            switch (adapterView.getId()) {
                case R.id.deposit_type:
                    // The spinner position indexes DepositType.values(), so the spinner entries
                    // must follow the enum's declaration order; position 0 maps to the first
                    // constant.
                    mDepositType = DepositType.values()[i];

                    // Hides the reference row for types that carry no reference number; the submit
                    // step also nulls refNo for these types.
                    switch (mDepositType) {
                        case ATM:
                        case CASH_DEPOSIT:
                            mRefRow.setVisibility(View.GONE);
                            break;
                        default:
                            mRefRow.setVisibility(View.VISIBLE);
                            break;
                    }

                    break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        if (mCalendar != null) {
            // Only the hour and minute change, and the date is kept. The label format follows the
            // device's 24-hour setting at the moment of the callback.
            mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            mCalendar.set(Calendar.MINUTE, minute);

            if (mTimeInput != null) {
                mTimeInput.setText(DateFormat.is24HourFormat(getActivity()) ?
                        m24TimeFormat.format(mCalendar.getTime()) :
                        mTimeFormat.format(mCalendar.getTime()));
            }
        }
    }

    @Override
    public void onImageProcessed(Bitmap bitmap, ByteArrayOutputStream stream) {
        // Called by DepositImageTask. Each new image replaces the stored stream used for upload;
        // if the bitmap is null, the preview is left as it was.
        hideProgressDialog();
        this.bitmap = bitmap;
        this.stream = stream;

        if (this.bitmap != null) {
            mImageView.setImageBitmap(this.bitmap);
            mImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called once the user acknowledges the successful deposit dialog.
     */
    public interface IDepositCallback {
        void onDepositSuccess();
    }
}
