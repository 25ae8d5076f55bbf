/*
 * Read-only holder: no field is assigned inside the class, so each stays null unless it is filled
 * from outside.
 */
package cn.obrotec.sa.dto.base;

/**
 * The company part of UserDTO.
 */
public class CompanyDTO {
    private String _id;
    private String name;
    private String province;
    private String city;
    /**
     * companyType and userType are free text, and the class defines no values for them.
     */
    private String companyType;
    private String userType;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCompanyType() {
        return companyType;
    }

    public String getUserType() {
        return userType;
    }
}
