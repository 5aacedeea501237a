/*
 * Stand-in for the shop's backend (food-*-api): one endpoint's work.
 */
package mallserver;

public interface Handler {
    /**
     * Returns the envelope's data: a Gson JsonElement or anything Gson serialises; null sends no
     * data. Throwing ApiError answers success:false with its code and info.
     */
    Object handle(Request req) throws ApiError;
}
