/*
 * Shows and hides a non-cancelable spinner progress dialog, tracked in the activity's support
 * FragmentManager under the tag "dia". showDia dismisses any dialog already under that tag and
 * shows a new one carrying the optional message, and closeDia dismisses it and removes the
 * fragment. When the system builds the dialog, onCreateDialog reads the message from the fragment
 * arguments set by setMsg, falling back to "Loading ..." when none was given.
 */
package jp.jalnevex.websmile.common;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class MDialogFragment extends DialogFragment{
    private static final String TAG = MDialogFragment.class.getSimpleName();
    private String msg = null;
    private static FragmentManager mFragmentManager;

    /** ProgressDialog表示させる
     *  クラス外から呼び出す
     * @param fa FragmentActivity
     */
    synchronized public static void showDia(FragmentActivity fa){
        // A null message makes the dialog show the default text.
        MDialogFragment.showDia(fa,null);
    }

    /** ProgressDialog表示させる
     *  引数にメッセージがある場合
     *  クラス外から呼び出す
     * @param fa FragmentActivity
     * @param msg メッセージ
     */
    synchronized public static void showDia(FragmentActivity fa,String msg){
        Log.v(TAG, "showDia");
        FragmentManager fm = fa.getSupportFragmentManager();
        MDialogFragment f = (MDialogFragment)fm.findFragmentByTag("dia");


        try{
            MDialogFragment newFragment;
            if (f == null) {
                Log.v(TAG, "f is null");
                newFragment = new MDialogFragment();
            }else{
                Log.v(TAG, "f is not null "
                                + " isAdded:" + f.isAdded()
                                + " isDetached:" + f.isDetached()
                                + " isResumed:" + f.isResumed()
                                + " isRemoving:" + f.isRemoving()
                                + " hidden:" + f.isHidden()
                                + " visible:" + f.isVisible()
                );
                // The earlier dialog is dismissed first, so repeated calls replace it instead of
                // adding another on top.
                f.dismiss();
                newFragment = new MDialogFragment();
            }

            newFragment.setMsg(msg);
            // With cancelable false, back presses and outside taps do not close it, so it stays
            // until closeDia or another showDia dismisses it.
            newFragment.setCancelable(false);
            newFragment.show(fa.getSupportFragmentManager(),"dia");

        }catch (Exception e) {
            // Failures such as showing after the activity has saved its state are printed and
            // dropped instead of reaching the caller.
            e.printStackTrace();
        }
    }

    /** ProgressDialog閉じる
     *  クラス外から呼び出す
     * @param fa FragmentActivity
     */
    public static void closeDia(FragmentActivity fa){
        Log.v(TAG, "closeDia");

        try {
            MDialogFragment f = (MDialogFragment)fa.getSupportFragmentManager().findFragmentByTag("dia");
            // Does nothing when no dialog is under the tag, so calling it twice is harmless.
            if (f != null){
                f.dismiss();
                fa.getSupportFragmentManager().beginTransaction().remove(f).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /** ProgressDialogを生成する
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        Log.v(TAG, "onCreateDialog");

        return progres();
    }

    /** ProgressDialog表示させる
     *  内部処理
     * @return Dialog
     */
    private Dialog progres()
    {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The arguments take priority over the field, since after recreation only the arguments
        // survive.
        if (getArguments() != null) {
            msg = getArguments().getString("msg");
        }
        if (msg == null) {
            progressDialog.setMessage("Loading ...");
        } else {
            progressDialog.setMessage(msg);
        }
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    public void setMsg(String msg) {
        this.msg = msg;
        // Kept in the arguments too, so a dialog recreated by the system shows the same message.
        Bundle args = new Bundle();
        args.putString("msg", msg);
        setArguments(args);
    }

}
