/*
 * Shows how another device can join this phone's network. While the Wi-Fi AP is on it shows the
 * saved hotspot name and key; otherwise it shows the current Wi-Fi network name and hides the
 * password row. The back layout closes the AP if it is on, sends STOP to the Wi-Fi service and
 * finishes the screen.
 */
package com.solritro.chevrolet.view;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solritro.chevrolet.R;
import com.solritro.chevrolet.api.FunctionUtils;
import com.solritro.chevrolet.app.NaviAsstApp;
import com.solritro.chevrolet.utils.Constants;

public class WifiApWaitForLinkActivity extends BaseMapActivity
{
    private TextView Text_User;
    private TextView Text_Pwd;
    private RelativeLayout btn_fanhui;
    private RelativeLayout mLayoutPSD;

    // View控件id
    private final static int btn_fanhui_ID = R.id.btn_fanhui;

    View.OnClickListener btnclicklistener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case btn_fanhui_ID:

                    // The AP is closed only when it is enabled; STOP is sent in both cases.
                    if (NaviAsstApp.getWifiApAdmin().isApEnabled())
                        NaviAsstApp.getWifiApAdmin().closeWifiAp();

                    FunctionUtils.sendMsg2WiFiService(getApplicationContext(),
                            Constants.STOP,
                            null);

                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifiap_waitforlink);
        init();
    }

    private void init()
    {
        findView();

        if (NaviAsstApp.getWifiApAdmin().isApEnabled())
        {
            Text_User.setText("热点名称:"
                    + NaviAsstApp.getWifiApAdmin()
                            .getSavedSSID());
            Text_Pwd.setText("密       码:"
                    + NaviAsstApp.getWifiApAdmin()
                            .getSavedpreSharedKey());

        } else
        {
            Text_User.setText("无线网络:"
                    + NaviAsstApp.getWifiAdmin().getSSID());
            // INVISIBLE keeps the row's space, so the layout does not shift.
            mLayoutPSD.setVisibility(View.INVISIBLE);
        }

        btn_fanhui.setOnClickListener(btnclicklistener);

    }

    private void findView()
    {
        Text_User = (TextView) findViewById(R.id.text1);
        Text_Pwd = (TextView) findViewById(R.id.text2);
        btn_fanhui = (RelativeLayout) findViewById(R.id.btn_fanhui);
        mLayoutPSD = (RelativeLayout) findViewById(R.id.passward);
    }

    /**
     * Empty and does not call super, so no instance state is saved for this screen.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
