/*
 * Defines the fraud security category. It holds a single FraudRiskItem, created in initItems with
 * this category as its parent, and supplies the category's icon, title and key.
 */
package fraud;

import android.content.Context;

import app.securepay.main.DrawableIds;
import app.securepay.main.ResourceIds;
import app.security.SecurityCategory;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FraudSecurityModule extends SecurityCategory {
   public static final FraudSecurityModule.Companion companion = new FraudSecurityModule.Companion(null);

   public FraudSecurityModule(Context context) {
      super(context);
   }

   @Override
   protected void initItems() {
      this.items.add(new FraudRiskItem(this.context, this));
   }

   @Override
   public int getIconRes() {
      return DrawableIds.fraudIcon;
   }

   @Override
   public String getTitle() {
      // Returns a fixed identifier string; the localized category text comes from getKey.
      return "fraud";
   }

   @Override
   public String getKey() {
      String string = this.context.getResources().getString(ResourceIds.fraudCategoryTitle);
      return string;
   }

   public static final class Companion {
      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      private Companion() {
      }
   }
}
