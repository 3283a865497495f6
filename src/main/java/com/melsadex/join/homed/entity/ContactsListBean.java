package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The JSON envelope ContactsReader.readContacts returns: ret 0 with "success" and the contacts,
 * or an error code with its message.
 */
public class ContactsListBean implements Serializable {
    public int ret;
    public String error;
    public List<ContactBean> addressBook;

    public ContactsListBean() {
    }

    public ContactsListBean(int ret, String error) {
        this.ret = ret;
        this.error = error;
    }
}
