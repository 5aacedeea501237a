/*
 * Stand-in for the shop's backend (food-*-api): an answer with success:false.
 */
package mallserver;

public class ApiError extends Exception {
    public final String code;
    public final String info;

    public ApiError(String code, String info) {
        super(code + " " + info);
        this.code = code;
        this.info = info;
    }
}
