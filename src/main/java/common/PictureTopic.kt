/*
 * Card topics; each constant's name must equal the card data's topic column, which loadCards
 * matches.
 */
package common

/** The topics of the card data (assets/cards.txt); the name is the topic column there. */
enum class PictureTopic(val displayName: String) {
    Colors("Colors"),
    Animals("Animals"),
    Fruits("Fruits"),
    Numbers("Numbers"),
    Shapes("Shapes"),
    Body("Body"),
    PairOfPictures("Pairs"),
}
