/*
 * Pairs a ContactBookUtil.ContactItem with an isChecked flag, so a grouped contact can be marked
 * as selected or not.
 */
package cn.obrotec.sa.dto.lead;

import cn.obrotec.sa.util.ContactBookUtil;

/**
 * 分组后的联系人信息实体类
 */
public class ContactItemAdv {
    private Boolean isChecked;
    private ContactBookUtil.ContactItem contactItem;

    /**
     * Stores both arguments as given. The no-argument constructor below leaves both fields null,
     * so isChecked reads as null rather than false until it is set.
     */
    public ContactItemAdv(Boolean isChecked, ContactBookUtil.ContactItem contactItem) {
        this.isChecked = isChecked;
        this.contactItem = contactItem;
    }

    public ContactItemAdv() {
    }

    public Boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(Boolean isChecked) {
        this.isChecked = isChecked;
    }

    public ContactBookUtil.ContactItem getContactItem() {
        return contactItem;
    }

    public void setContactItem(ContactBookUtil.ContactItem contactItem) {
        this.contactItem = contactItem;
    }
}
