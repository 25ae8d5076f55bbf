/*
 * Records one opened slot of the sign-in week; position and amount are boxed and read back, while
 * the opening time is only written.
 */
package cn.obrotec.sa.dto.signin;

import java.util.Date;

/**
 * One opened red packet of the sign-in week: its slot, its amount in yuan and when it was opened.
 */
public class SignInDayDTO {
    /**
     * Boxed, so an unset value is null rather than 0; check for null before unboxing.
     */
    private Integer position;
    private Double amount;
    private Date signOn;

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    /**
     * signOn has a setter but no getter in this class.
     */
    public void setSignOn(Date signOn) {
        this.signOn = signOn;
    }
}
