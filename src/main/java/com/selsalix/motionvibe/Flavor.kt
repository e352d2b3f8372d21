/*
 * Lists the build variants as enum constants and resolves the current one from a fixed name.
 */
package com.selsalix.motionvibe

enum class Flavor {

    onelifegoogle, shgoogle, wellbridgestlouis, wellbridgeathleticclub, dynamicdimensions, tilton, merritgoogle, nikegoogle, ontario,
    mayfair, mossa, harbourislandathleticclub, marylandathleticclub, goldsrd, californiafamilyfitness, coloradoathleticclub, belairathleticclub,
    americanfamilyfitness, catalystfitness, townplacefitness, healthtrax,
    wac, ymcaaustin,
    ymcahonolulu, villasport, ymcacincinnati,
    transformationsfitness, ymcaoldcolony, ymcafoothills, ymcamarshall, ymcakeenefamily,
    ymcainlandnw, kohlsfitness, fitnessedge, focusonfitness, newmilford,
    rockcreek, ironboundgym, jccns, ymcakalamazoo,
    ymcamontclair, ymcaracinefamily,
    ymcaacrc, ymcamankatofamily, ymcahopkinsville,
    ymcanorthwestern, ymcahampshire, galterlifecenter, goldsmd,
    ymcariverbrook, ymcametronorth, ymcanorthernrock;

    companion object {
        /**
         * Re-evaluated on each access: valueOf throws when the name matches no constant, and any
         * exception is printed and turned into null.
         */
        val flavor
            get() = try {
                Flavor.valueOf("goldsrichmond")
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

        /**
         * With a null flavor this returns false for every argument.
         */
        fun sameAs(flavor: Flavor) = this.flavor == flavor

        /**
         * True only for onelifegoogle or shgoogle.
         */
        fun isMainFlavours() = sameAs(onelifegoogle) || sameAs(shgoogle)
    }
}
