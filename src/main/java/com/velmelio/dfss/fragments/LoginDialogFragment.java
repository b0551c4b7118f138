/*
 * Shows a dialog with register and login buttons inflated from R.layout.dialog. Each click only
 * shows a short toast that names the pressed button.
 */
package com.velmelio.dfss.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.velmelio.dfss.R;

/** 
 * @ClassName: LoginDialogFragment 
 * 
 * 功能描述：自定义的dialogfragment弹窗（登录和注册）
 */
public class LoginDialogFragment extends DialogFragment {
	
	private Button dia_register;   // 注册按钮
	private Button dia_login;     // 登录按钮

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 加载固定布局
		View view = inflater.inflate(R.layout.dialog, container, false);
		// 获取对象并添加监听器
		dia_register = (Button) view.findViewById(R.id.dia_register);
		dia_login = (Button) view.findViewById(R.id.dia_login);
		dia_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getActivity() is read at click time, when the fragment is attached to the
				// activity that shows the dialog.
				Toast.makeText(getActivity(), "dia_register", Toast.LENGTH_SHORT)
				.show();
			}
		});
		dia_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "dia_login", Toast.LENGTH_SHORT)
				.show();
			}
		});
		return view;
	}
}
