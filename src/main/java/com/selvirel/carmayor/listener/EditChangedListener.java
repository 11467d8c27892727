/*
 * Changes a button's background while text is edited. Before each change it resets the view to the
 * first drawable picked by the button id. Once the text has six or more characters, it sets the
 * second drawable. Ids other than the login, reset-password and register buttons leave the
 * background as it is.
 */
package com.selvirel.carmayor.listener;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.selvirel.carmayor.R;

public class EditChangedListener implements TextWatcher
{
    private CharSequence    temp;       //监听前的文本  
    private int             editStart;  //光标开始位置  
    private int             editEnd;    //光标结束位置  
    private final int       charMaxNum = 10;
    private Context context;
    private int id_2;
    private View view;
    public EditChangedListener(Context context,int id, View view)
    {
        this.context = context;
        id_2=id;
        this.view = view;
    }
    
    public void afterTextChanged(Editable s)
    {
    }

    
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {   
        if (id_2==R.id.btnLogin) {
        	view.setBackgroundResource(R.drawable.car_login_bg);
		}else if (id_2==R.id.btnResetPwd) {
			view.setBackgroundResource(R.drawable.forget_button_bg);
		}else if (id_2==R.id.btnRegister) {
			view.setBackgroundResource(R.drawable.regist_button_bg);
		}
        
    }

    
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
		// For example, at five characters the reset background stays. Typing a sixth switches it.
		// Deleting back to five resets it in beforeTextChanged, and this check then leaves it
		// reset.
		if (s.length() >= 6) {
			if (id_2==R.id.btnLogin) {
				view.setBackgroundResource(R.drawable.login_bg);
			}else if (id_2==R.id.btnResetPwd) {
				view.setBackgroundResource(R.drawable.findpass_bg);
			}else if (id_2==R.id.btnRegister) {
				view.setBackgroundResource(R.drawable.regist_bg);
			}
		}
    }
}
