/*
 * Category holding a single DefaultSmsScanItem, added by initItems with this category as its
 * parent. canFix is false and the icon is a drawable id. getTitle returns the literal
 * "verification_code", while getKey returns a localized resource string.
 */
package app.scan;

import android.content.Context;

import app.securepay.main.DrawableIds;
import app.securepay.main.ResourceIds;
import app.security.SecurityCategory;

public class VerificationCodeScanItem extends SecurityCategory {

    public VerificationCodeScanItem(Context ctx) {
        super(ctx);
    }

    @Override
    protected void initItems() {
        DefaultSmsScanItem defaultSms = new DefaultSmsScanItem(context, this);
        items.add(defaultSms);
    }

    @Override
    public String getTitle() {
        return "verification_code";
    }

    @Override
    public String getKey() {
        return context.getResources().getString(ResourceIds.verificationCodeCategory);
    }

    @Override
    protected boolean canFix() {
        return false;
    }

    @Override
    public int getIconRes() {
        return DrawableIds.verificationCodeIcon;
    }
}
