/*
 * Fetches the secure-pay list XML from the update-list content provider and turns it into a
 * RomUpdateInfo. parseUpdateInfo first calls queryXmlValue, which returns the XML only when the
 * provider's version is newer than the one kept in shared preferences. It then passes the text
 * through stripBom and walks it with a pull parser, handling each element as its start tag
 * arrives. A single open CheckCategory is carried from a check-category start tag to its end tag.
 */
package app.checklist;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import model.PackageEntry;

import com.oplus.securepay.util.SecurePayLog;
import com.oplus.securepay.util.SharedPreferencesUtil;
import com.oplus.securepay.util.SystemVersion;

import java.io.BufferedReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class RomUpdateParser {
   /**
    * Queried with a filter on the sys_secure_pay_list name; only the version and xml columns are
    * read.
    */
   private static final Uri UPDATE_LIST_URI = Uri.parse("content://com.nearme.romupdate.provider.db/update_list");

   /**
    * Returns "" for an empty array or an unsupported encoding, so callers never get null from it.
    */
   private static String bytesToString(byte[] data, String encoding) {
      if (data.length == 0) {
         return "";
      } else {
         try {
            return new String(data, encoding);
         } catch (UnsupportedEncodingException e) {
            SecurePayLog.errorTagged("RomUpdateHelper", e.getMessage());
            return "";
         }
      }
   }

   /**
    * Returns null when there is no new XML, including when the provider's version is not above the
    * stored one. Otherwise it returns a RomUpdateInfo, which is only partly filled if parsing
    * throws.
    */
   public static RomUpdateInfo parseUpdateInfo(Context context) {
      String xmlString = queryXmlValue(context);
      if (TextUtils.isEmpty(xmlString)) {
         SecurePayLog.debugTagged("RomUpdateHelper", "getAppList, xmlValue is empty");
         return null;
      } else {
         RomUpdateInfo updateInfo = new RomUpdateInfo();
         List addingList = updateInfo.getAddingList();
         List deletingList = updateInfo.getDeletingList();
         List notKillApps = updateInfo.getNotKillApps();
         List categories = updateInfo.getCategories();
         BufferedReader reader = null;

         try {
            reader = new BufferedReader(new StringReader(stripBom(xmlString)));
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(reader);
            CheckCategory category = null;
            int versionCode = 0;

            // The loop ends at end of document (event 1) or when an exception escapes to the catch
            // below; per XmlPullParser, event 2 is a start tag and 3 an end tag.
            while (true) {
               int eventType = parser.next();
               if (eventType == 2) {
                  String name = parser.getName();
                  if ("item".equals(name)) {
                     int attrCount = parser.getAttributeCount();
                     // An item with no attributes is skipped; a missing pkg stays "" and a missing
                     // activity stays null.
                     if (attrCount > 0) {
                        String pkg = "";
                        String opt = null;
                        String activity = null;

                        for (int i = 0; i < attrCount; i++) {
                           String attrName = parser.getAttributeName(i);
                           String attrValue = parser.getAttributeValue(i).trim();
                           if ("pkg".equals(attrName)) {
                              pkg = attrValue;
                           } else if ("opt".equals(attrName)) {
                              opt = attrValue;
                           } else if ("activity".equals(attrName)) {
                              activity = attrValue;
                           }
                        }

                        // An opt of "1" sends the entry to addingList; any other opt, or none,
                        // sends it to deletingList. For example, <item pkg="a" opt="1"/> is added
                        // and <item pkg="b"/> is deleted.
                        if (opt != null) {
                           if (opt.equals("1")) {
                              addingList.add(new PackageEntry(pkg, activity));
                           } else {
                              deletingList.add(new PackageEntry(pkg, activity));
                           }
                        } else {
                           deletingList.add(new PackageEntry(pkg, activity));
                        }
                     }
                  } else if ("kill_time".equals(name)) {
                     // Steps to the element's text event and reads it, as not_kill_app does below;
                     // a non-numeric value makes parseInt throw and ends parsing through the outer
                     // catch.
                     parser.next();
                     String text = parser.getText();
                     if (!TextUtils.isEmpty(text.trim())) {
                        updateInfo.setKillTime(Integer.parseInt(text.trim()));
                     }
                  } else if ("not_kill_app".equals(name)) {
                     parser.next();
                     String text = parser.getText();
                     if (!TextUtils.isEmpty(text.trim())) {
                        notKillApps.add(text.trim());
                     }
                  } else if ("check-category".equals(name)) {
                     category = new CheckCategory();
                     AppListStorage.readAttributes(category, parser);
                  } else if ("check-item".equals(name)) {
                     CheckItem item = new CheckItem();
                     AppListStorage.readAttributes(item, parser);
                     // A check-item outside any check-category is read but dropped.
                     if (category != null) {
                        category.items.add(item);
                     }
                  } else if ("version".equals(name)) {
                     try {
                        // A bad number is logged and leaves versionCode at its earlier value,
                        // which is 0 if none was read.
                        versionCode = Integer.parseInt(parser.nextText());
                     } catch (NumberFormatException e) {
                        SecurePayLog.errorTagged("RomUpdateHelper", e.getMessage());
                     }
                  }
               } else if (eventType == 3 && "check-category".equals(parser.getName())) {
                  categories.add(category);
                  category = null;
               }

               // The version is stored only when the end of the document is reached, so an
               // exception earlier leaves the stored value unchanged.
               if (eventType == 1) {
                  SharedPreferencesUtil.putInt(context, "pay_app_list_version", versionCode);
                  break;
               }
            }
         } catch (Exception e) {
            SecurePayLog.errorTagged("RomUpdateHelper", e.getMessage());
         } finally {
            if (reader != null) {
               try {
                  reader.close();
               } catch (Exception e) {
                  SecurePayLog.errorTagged("RomUpdateHelper", e.getMessage());
               }
            }
         }

         return updateInfo;
      }
   }

   /**
    * Returns the XML only when the first row's version is above the stored one. For example,
    * stored 5 and provider 7 returns the XML and stores 7, while stored 7 and provider 7 returns
    * null. An empty cursor, a missing version column or any exception also give null.
    */
   private static String queryXmlValue(android.content.Context context) {
      Cursor cursor = null;
      String xmlValue = null;

      try {
         String[] projection = {"version", "xml"};
         cursor = context.getContentResolver().query(UPDATE_LIST_URI, projection, "filtername=\"sys_secure_pay_list\"", null, null);
         if (cursor != null && cursor.getCount() > 0) {
            if (!cursor.moveToFirst()) {
               return null;
            }

            int versionIndex = cursor.getColumnIndex("version");
            if (versionIndex < 0) {
               SecurePayLog.errorTagged("RomUpdateHelper", "not get version index");
               return null;
            }

            long xmlVersion = cursor.getLong(versionIndex);
            // The key includes the system release versions, so each release keeps its own
            // last-seen version.
            String key = SystemVersion.getReleaseVersion() + "_" + SystemVersion.getEncodedReleaseVersion() + "_sys_secure_pay_list";
            long localVersion = SharedPreferencesUtil.getLong(context, key);
            SecurePayLog.debugTagged("RomUpdateHelper", "localVer=" + localVersion + ", xmlVersion=" + xmlVersion);
            if (localVersion < xmlVersion) {
               // The new version is saved before the XML is read or parsed, so it counts as seen
               // even if the xml column is missing or parsing fails later.
               SharedPreferencesUtil.putLong(context, key, xmlVersion);
               int xmlIndex = cursor.getColumnIndex("xml");
               if (xmlIndex >= 0) {
                  xmlValue = cursor.getString(xmlIndex);
               } else {
                  SecurePayLog.errorTagged("RomUpdateHelper", "not get xml index");
               }
            }
         }
      } catch (Exception e) {
         SecurePayLog.errorTagged("RomUpdateHelper", e.getMessage());
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }

      return xmlValue;
   }

   /**
    * Returns value unchanged when it is empty or cannot be encoded. Otherwise it re-decodes its
    * UTF-8 bytes, dropping the first three when they match bom and more bytes follow.
    */
   private static String stripBom(String value) {
      if (TextUtils.isEmpty(value)) {
         return value;
      } else {
         byte[] byteData = null;

         try {
            byteData = value.getBytes("utf-8");
         } catch (UnsupportedEncodingException e) {
            SecurePayLog.errorTagged("RomUpdateHelper", e.getMessage());
         }

         if (byteData == null) {
            return value;
         } else {
            byte[] bom = new byte[]{-17, -69, -65};
            if (byteData.length > 3 && byteData[0] == bom[0] && byteData[1] == bom[1] && byteData[2] == bom[2]) {
               byte[] data = new byte[byteData.length - 3];
               System.arraycopy(byteData, 3, data, 0, data.length);
               return bytesToString(data, "utf-8");
            } else {
               return bytesToString(byteData, "utf-8");
            }
         }
      }
   }
}
