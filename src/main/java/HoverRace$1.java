/* synthetic class */
class HoverRace$1 {

}
