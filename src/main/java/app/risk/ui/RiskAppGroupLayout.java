/*
 * Displays one titled group of flagged apps: it inflates the group layout, sets the title and adds
 * one RiskAppIconView per RiskApp in the list, in list order.
 */
package app.risk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.securepay.main.LayoutIds;
import app.securepay.main.ViewIds;

import java.util.List;

public final class RiskAppGroupLayout extends LinearLayout {
    private final List appList;
    private TextView titleView;
    private LinearLayout appListContainer;

    public RiskAppGroupLayout(Context context, String title, List appList2) {
        super(context);
        this.appList = appList2;

        LayoutInflater.from(context).inflate(LayoutIds.riskAppGroup, this);
        this.titleView = (TextView) findViewById(ViewIds.titleText);
        this.appListContainer = (LinearLayout) findViewById(ViewIds.appList);
        TextView t = this.titleView;
        if (t != null) {
            t.setText(title);
        }
        LinearLayout container = this.appListContainer;
        if (container != null) {
            container.removeAllViews();
            // The raw list is cast to RiskApp elements, so any other element type makes the loop
            // throw; an empty list leaves the container empty.
            for (MaliciousAppRiskItemLayout.RiskApp riskApp : (List<MaliciousAppRiskItemLayout.RiskApp>) appList2) {
                RiskAppIconView riskAppIconView = new RiskAppIconView(context, riskApp.getPackageName());
                container.addView(riskAppIconView);
            }
        }
    }
}
