/*
 * EditText built on AppCompatEditText with no added behaviour; it keeps the three standard view
 * constructors so it can be created in code or inflated from XML.
 */
package com.torratro.sensordata;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class runtimeEditText extends AppCompatEditText {

    public runtimeEditText(Context context) {
        super(context);
    }

    public runtimeEditText(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public runtimeEditText(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);

    }
}
