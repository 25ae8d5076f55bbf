/*
 * A read-only record of a person who left contact details: name, phone, source and customer
 * property, all kept as plain strings that nothing here checks.
 */
package cn.obrotec.sa.dto.support;

import java.io.Serializable;

/**
 * A person who left contact information, with the source and the customer property. Passed
 * between screens in a list extra.
 */
public class LeaveInformationDTO implements Serializable {
    private String name;
    private String phone;
    private String source;
    private String custProperty;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getSource() {
        return source;
    }

    public String getCustProperty() {
        return custProperty;
    }
}
