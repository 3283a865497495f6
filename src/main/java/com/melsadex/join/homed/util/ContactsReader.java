/*
 * Reads phone contacts from the Contacts provider's Data table and returns them as a JSON string,
 * either for one contact id or for every row when the id is null or empty. Each Data row is
 * grouped by its raw contact id into a ContactBean held in a map. The row's mimetype then decides
 * which fields it fills: name, phone numbers, emails, note, organization or postal address. After
 * the cursor is drained, the beans go into a ContactsListBean with ret 0 and "success" and are
 * written with Gson. Any exception instead returns error JSON with code 100.
 * BaseApplication.instance must already be set, because its content resolver runs the query.
 */
package com.melsadex.join.homed.util;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.entity.ContactBean;
import com.melsadex.join.homed.entity.ContactsListBean;
import cn.melsadex.android.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactsReader {

    /**
     * 读取联系人
     *
     * @param contact_id 为空时读取全部联系人
     * @return 返回联系人数据的JSON字符串
     */
    public static String readContacts(String contact_id) {
        //读取联系人操作
        long startTime = System.currentTimeMillis();
        // Keys are "contact_" plus the raw contact id. Because this is a HashMap, the order of the
        // output addressBook does not follow the raw_contact_id sort order of the query.
        Map<String, ContactBean> datas = new HashMap<String, ContactBean>();

        try {
            Cursor cursor = null;
            // TextUtils.isEmpty is true for both null and "", so either value selects the query
            // over all Data rows.
            if (!TextUtils.isEmpty(contact_id)) {
                // A null projection returns every column. The contact id is bound as a selection
                // argument, and rows come back sorted by raw_contact_id.
                cursor = BaseApplication.instance.getContentResolver().query(
                        ContactsContract.Data.CONTENT_URI,
                        null,
                        "contact_id = ? ",
                        new String[]{contact_id},
                        "raw_contact_id");
            } else {
                cursor = BaseApplication.instance.getContentResolver().query(
                        ContactsContract.Data.CONTENT_URI,
                        null,
                        null,
                        null,
                        "raw_contact_id");
            }
            //解析结果的构建


            while (cursor.moveToNext()) {
                // Example: a raw contact id of 42 gives the key "contact_42". A contact joined
                // from two raw contacts has two raw ids, so it becomes two separate beans.
                String raw_contact_id = "contact_" + cursor.getInt(cursor.getColumnIndex("raw_contact_id"));
                ContactBean contactBean = null;
                // The first row of a raw contact creates its bean, and each later row of that raw
                // contact adds to the same bean.
                if (datas.containsKey(raw_contact_id)) {
                    contactBean = datas.get(raw_contact_id);
                } else {
                    contactBean = new ContactBean();
                    datas.put(raw_contact_id, contactBean);
                }
                // The mimetype column tells which kind of data the row holds; rows whose kind is
                // not handled below add nothing to the bean.
                String type = cursor.getString(cursor.getColumnIndex("mimetype"));

                if (StructuredName.CONTENT_ITEM_TYPE.equals(type)) {
                    // 取得联系人名字
                    int display_name_index = cursor.getColumnIndex(StructuredName.DISPLAY_NAME);
                    // If a raw contact has more than one name row, the last one read wins.
                    contactBean.name = cursor.getString(display_name_index);

                } else if (Phone.CONTENT_ITEM_TYPE.equals(type)) {
                    // Each Phone.TYPE value in this chain maps to a fixed key for addPhoneNumber.
                    // Types not listed, such as TYPE_OTHER, TYPE_CUSTOM and TYPE_OTHER_FAX, are
                    // dropped.
                    int phoneType = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));
                    if (phoneType == Phone.TYPE_MOBILE) {
                        //移动电话号码
                        contactBean.addPhoneNumber("mobile", cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
                    } else if (phoneType == Phone.TYPE_HOME) {
                        // 住宅电话号码
                        contactBean.addPhoneNumber("homeNum", cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
                    } else if (phoneType == Phone.TYPE_WORK) {
                        // 工作电话号码
                        contactBean.addPhoneNumber("jobNum", cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
                    } else if (phoneType == Phone.TYPE_FAX_WORK) {
                        // 工作传真
                        contactBean.addPhoneNumber("workFax", cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
                    } else if (phoneType == Phone.TYPE_FAX_HOME) {
                        // 住宅传真
                        contactBean.addPhoneNumber("homeFax", cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
                    } else if (phoneType == Phone.TYPE_PAGER) {
                        // 寻呼机
                        contactBean.addPhoneNumber("pager", cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
                    } else if (phoneType == Phone.TYPE_CALLBACK) {
                        // 回拨号码
                        contactBean.addPhoneNumber("quickNum", cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
                    } else if (phoneType == Phone.TYPE_COMPANY_MAIN) {
                        // 公司主要联系电话
                        contactBean.addPhoneNumber("jobTel", cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
                    } else if (phoneType == Phone.TYPE_CAR) {
                        // 车载电话
                        contactBean.addPhoneNumber("carNum", cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
                    } else if (phoneType == Phone.TYPE_ISDN) {
                        // ISDN
                        contactBean.addPhoneNumber("isdn", cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
                    } else if (phoneType == Phone.TYPE_MAIN) {
                        // 主要电话
                        contactBean.addPhoneNumber("tel", cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
                    } else if (phoneType == Phone.TYPE_RADIO) {
                        // 无线广播呼叫器
                        contactBean.addPhoneNumber("wirelessDev", cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
                    } else if (phoneType == Phone.TYPE_TELEX) {
                        // telegram
                        contactBean.addPhoneNumber("telegram", cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
                    } else if (phoneType == Phone.TYPE_TTY_TDD) {
                        // 远程电传设备
                        contactBean.addPhoneNumber("tty_tdd", cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
                    } else if (phoneType == Phone.TYPE_WORK_MOBILE) {
                        // 公司移动电话
                        contactBean.addPhoneNumber("jobMobile", cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
                    } else if (phoneType == Phone.TYPE_WORK_PAGER) {
                        // A work pager number is stored under "jobPager".
                        contactBean.addPhoneNumber("jobPager", cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
                    } else if (phoneType == Phone.TYPE_ASSISTANT) {
                        // An assistant's number is stored under "assistantNum".
                        contactBean.addPhoneNumber("assistantNum", cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
                    } else if (phoneType == Phone.TYPE_MMS) {
                        // 彩信
                        contactBean.addPhoneNumber("mms", cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
                    }

                } else if (Email.CONTENT_ITEM_TYPE.equals(type)) {
                    // Only the five email types handled below give a key for addEmailInfo; a row
                    // with any other type value is skipped.
                    int emailType = cursor.getInt(cursor.getColumnIndex(Email.TYPE));


                    if (emailType == Email.TYPE_OTHER) {
                        contactBean.addEmailInfo("otherEmail", cursor.getString(cursor.getColumnIndex(Email.DATA)));
                    } else if (emailType == Email.TYPE_HOME) {
                        contactBean.addEmailInfo("homeEmail", cursor.getString(cursor.getColumnIndex(Email.DATA)));
                    } else if (emailType == Email.TYPE_WORK) {
                        contactBean.addEmailInfo("jobEmail", cursor.getString(cursor.getColumnIndex(Email.DATA)));
                    } else if (emailType == Email.TYPE_CUSTOM) {
                        contactBean.addEmailInfo("customEmail", cursor.getString(cursor.getColumnIndex(Email.DATA)));
                    } else if (emailType == Email.TYPE_MOBILE) {
                        contactBean.addEmailInfo("mobileEmail", cursor.getString(cursor.getColumnIndex(Email.DATA)));
                    }
                } else if (Note.CONTENT_ITEM_TYPE.equals(type)) {
                    // Like the name, a later note row overwrites an earlier one.
                    contactBean.note = cursor.getString(cursor.getColumnIndex(Note.NOTE));
                } else if (Organization.CONTENT_ITEM_TYPE.equals(type)) {
                    // Company, title and department are all read before the type check, so each
                    // organization row is logged whatever its type.
                    int oraType = cursor.getInt(cursor.getColumnIndex(Organization.TYPE));
                    String company = cursor.getString(cursor.getColumnIndex(Organization.COMPANY));
                    String title = cursor.getString(cursor.getColumnIndex(Organization.TITLE));
                    String department = cursor.getString(cursor.getColumnIndex(Organization.DEPARTMENT));
                    if (oraType == Organization.TYPE_WORK) {
                        Logger.log(new Object[]{String.format("TYPE_WORK company:%s;department:%s;jobTitle:%s", company, department, title)});
                    } else if (oraType == Organization.TYPE_CUSTOM) {
                        Logger.log(new Object[]{String.format("TYPE_CUSTOM company:%s;department:%s;jobTitle:%s", company, department, title)});
                    } else {
                        Logger.log(new Object[]{String.format("TYPE_OTHER company:%s;department:%s;jobTitle:%s", company, department, title)});
                    }
                    // The first organization row with a non-empty company fills all three fields
                    // together. Any later row is ignored, and a row with an empty company never
                    // sets the title or department.
                    if (TextUtils.isEmpty(contactBean.organizationName) && !TextUtils.isEmpty(company)) {
                        contactBean.organizationName = company;
                        contactBean.jobTitle = title;
                        contactBean.departmentName = department;
                    }
                } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(type)) {
                    // The value read here picks the address label and decides whether the row is
                    // used at all.
                    int adresType = cursor.getInt(cursor.getColumnIndex(Email.TYPE));
                    // Only work, home, other and custom addresses are accepted; a row with any
                    // other type value is ignored.
                    if (adresType == StructuredPostal.TYPE_WORK || adresType == StructuredPostal.TYPE_HOME || adresType == StructuredPostal.TYPE_OTHER || adresType == StructuredPostal.TYPE_CUSTOM) {
                        String streetName = cursor.getString(cursor.getColumnIndex(StructuredPostal.STREET));
                        String cityName = cursor.getString(cursor.getColumnIndex(StructuredPostal.CITY));
                        cursor.getString(cursor.getColumnIndex(StructuredPostal.POBOX));
                        String subLocality = cursor.getString(cursor.getColumnIndex(StructuredPostal.NEIGHBORHOOD));
                        String stateName = cursor.getString(cursor.getColumnIndex(StructuredPostal.REGION));
                        String postalCode = cursor.getString(cursor.getColumnIndex(StructuredPostal.POSTCODE));
                        String countryName = cursor.getString(cursor.getColumnIndex(StructuredPostal.COUNTRY));
                        // The label is a Chinese word: work gives "工作", home gives "家庭", custom
                        // gives "自定义", and anything else that got past the filter gives "其他".
                        String adress_type = (adresType == StructuredPostal.TYPE_WORK) ? "工作" : (adresType == StructuredPostal.TYPE_HOME) ? "家庭" : (adresType == StructuredPostal.TYPE_CUSTOM) ? "自定义" : "其他";
                        // The argument order is country, region, city, neighbourhood, street,
                        // postcode, label. This differs from the order in which the values are
                        // read above.
                        contactBean.addAddressInfo(countryName, stateName, cityName, subLocality, streetName, postalCode, adress_type);
                    }

                }

            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, including a null cursor failing at moveToNext, throws away everything
            // read so far and returns only the error code and message.
            return JsonUtil.toJson3(new ContactsListBean(100, "read contact error"));
        }
        ContactsListBean resultBean = new ContactsListBean();
        resultBean.ret = 0;
        resultBean.error = "success";
        resultBean.addressBook = new ArrayList<>();
        resultBean.addressBook.addAll(datas.values());
        // Logs how long the query and parsing took, measured from startTime.
        Logger.log(new Object[]{"read contact total time=" + (System.currentTimeMillis() - startTime) + "ms"});
        return new GsonBuilder().disableHtmlEscaping().create().toJson(resultBean);
    }
}
