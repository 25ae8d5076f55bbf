/*
 * A read-only message from another user on the sign-in page; either name or phone identifies the
 * writer, so both may need checking.
 */
package cn.obrotec.sa.dto.signin;

/**
 * A message left by another user on the sign-in page, with that user's name or phone.
 */
public class SignInLocalDTO {
    private String name;
    private String phone;
    private String message;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getMessage() {
        return message;
    }
}
