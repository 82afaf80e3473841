/*
 * Rewrites an EditText's text as the user types: it registers itself as the field's TextWatcher
 * and replaces the text in onTextChanged. In integer mode it keeps only digits, capped at length
 * digits, or, when length is 0, forces exactly two digits. In decimal mode it keeps the part
 * before the dot, capped and stripped of leading zeros when a cap is set, plus at most two digits
 * after the dot. The last text it wrote is kept in current, so the setText call, which fires
 * onTextChanged again, returns early instead of looping.
 */
package com.torratro.sensordata;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import java.util.Locale;

public class EditTextInputMask implements TextWatcher {

    private static final String TAG = "EditMask";
    private final EditText input;
    private String current = "";
    private final int length;
    private final boolean decimal;

    public EditTextInputMask(EditText editText, int length, boolean decimal) {
        input = editText;
        input.addTextChangedListener(this);
        this.length = length;
        this.decimal = decimal;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // When the text equals what this watcher last wrote, the change came from its own setText
        // and needs no masking.
        if(s.toString().equals(current)){
            return;
        }
        String masked = "";
        if(!decimal) {
            // The first branch drops anything but digits and dots and the second drops the dots,
            // so "1.2a3" becomes "123".
            String filterString = s.toString().replaceAll("[^\\d.]|\\.", "");
            if(length != 0){
                if(filterString.length() > length) { // If larger than set mask, cut string
                    // Drops the first character and keeps the next length; with length 2, typing a
                    // third digit into "12" gives "123", then "23".
                    filterString = filterString.substring(1, length + 1);
                }
            }
            else {
                String cleanString;
                // With length 0 the result is always two digits: "" gives "00", "5" gives "05",
                // and a third digit pushes out the first, so "051" gives "51".
                if(filterString.length() == 1){
                    cleanString = "0"+filterString;
                }
                else if(filterString.length() == 0){
                    cleanString = "00";
                }
                else if(filterString.length() == 2){
                    cleanString = filterString;
                }
                else cleanString = String.format(Locale.getDefault(), "%02d", Integer.parseInt(filterString.substring(1, 3)));
                filterString = String.format("%s",cleanString.substring(0,2));
            }
            masked = filterString;
        }
        else{
            // These partial entries pass through unchanged, so the user can start typing a value
            // below one.
            if(s.toString().equals("0") || s.toString().equals("0.") || s.toString().equals(".")){
                masked = s.toString();
            }
            else {
                // split drops trailing empty strings, so "12." gives a single piece and the
                // trailing dot is put back below; input made only of dots, such as "..", gives no
                // pieces and leaves masked empty.
                String[] pieces = s.toString().split("\\.");
                if (pieces.length >= 1) {
                    String filterStringFront = pieces[0];
                    // Capping and leading-zero stripping of the whole part run only when a length
                    // is set.
                    if (length != 0) {
                        if (filterStringFront.length() > length) {
                            // If larger than set mask, cut string
                            filterStringFront = filterStringFront.substring(1, length + 1);
                        }
                        if (filterStringFront.length() > 1) {
                            // Strips leading zeros but keeps the last digit, so "007" becomes "7"
                            // and "000" or "0" stays "0".
                            do { // If front string starts with 0 remove it
                                if (filterStringFront.charAt(0) == '0') {
                                    filterStringFront = filterStringFront.substring(1);
                                }
                                else break;
                            }while(filterStringFront.length() > 1);
                        }
                    }
                    Log.e(TAG, "Pre: "+filterStringFront);
                    if (pieces.length > 1) {
                        String back = pieces[1];
                        // Keeps at most two decimal places, so "3.14159" becomes "3.14".
                        if (back.length() > 2) {
                            back = back.substring(0, 2);
                        }
                        filterStringFront = filterStringFront + "." + back;
                    }
                    else if(s.length() > 0){ // If text ends with a dot, keep it
                        if(s.charAt(s.length() - 1) == '.'){
                            filterStringFront = filterStringFront + ".";
                        }
                    }
                    Log.e(TAG, "Pre String: "+s);
                    Log.e(TAG, "String current: "+filterStringFront);
                    masked = filterStringFront;
                }
            }
        }
        current = masked;
        this.input.setText(masked);
        // Places the cursor at the end of the rewritten text.
        this.input.setSelection(current.length());
    }

    @Override
    public void afterTextChanged(Editable s) { }
}
