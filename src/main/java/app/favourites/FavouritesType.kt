/*
 * Maps each kind of favourite to the type string used in FavouritesData.
 */
package app.favourites

enum class FavouritesType(val value: String) {
    FIXTURE("ipfi"),
    MARKET_GROUP("lg"),
    COMPETITION("ipco");
}
