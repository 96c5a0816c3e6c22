/*
 * Shows a simple alert with an optional title, a message and an OK button; newInstance stores both
 * texts in the fragment arguments, and onCreateDialog reads them back whenever the dialog is
 * built, including after recreation.
 */
package jp.jalnevex.websmile.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class OKDialog extends DialogFragment {

    /*
     *　フラグメント初期化
     *　引数... 表示させたい文言など
     */
    public static OKDialog newInstance(String title, String msg) {
        OKDialog frag = new OKDialog();
        Bundle args = new Bundle();

        // タイトル
        args.putString("title", title);

        // メッセージ
        args.putString("message", msg);


        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String msg = getArguments().getString("message");
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());
        // A null listener still closes the dialog on OK, with no further action.
        builder.setMessage(msg).setPositiveButton("OK",null);
        // With a null title the dialog shows no title.
        if (title != null){
            builder.setTitle(title);
        }
        return builder.create();
    }

    @Override
    public void show(FragmentManager manager,String tag){
        super.show(manager,tag);
    }
}
