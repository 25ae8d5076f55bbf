/*
 * Read-only holder: nothing here assigns a field, so each stays null unless it is filled from
 * outside.
 */
package cn.obrotec.sa.dto.base;

import java.util.Date;

/**
 * The personal profile part of UserDTO.
 */
public class ProfileDTO {
    private String name;
    private String phone;
    private String image;
    private String duties;
    /**
     * sex is free text, and birthday is returned as the Date object held here, not as a copy.
     */
    private String sex;
    private Date birthday;
    private String email;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getImage() {
        return image;
    }

    public String getDuties() {
        return duties;
    }

    public String getSex() {
        return sex;
    }

    public Date getBirthday() {
        return birthday;
    }

    public String getEmail() {
        return email;
    }
}
