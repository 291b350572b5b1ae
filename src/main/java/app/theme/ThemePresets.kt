package app.theme

import com.calbeza.gen6.ui.Color2

/**
 * Shared colour palette. Each entry is an RGB value, optionally with an explicit alpha.
 */
class ThemePresets {
    /**
     * All values live in the companion, so callers read ThemePresets.PresetX without creating an
     * instance. The private vals are built once, in declaration order, when the companion is first
     * initialised. The public properties below have no field of their own; each one hands back one
     * of those stored objects, so repeated reads return the same Color2 object rather than a new
     * one.
     */
    companion object {
        /**
         * Black with an explicit 0.0f alpha. presetBlack0Default and presetBlack0Alt use the
         * one-argument constructor instead, so their alpha is whatever that constructor gives.
         * This value is reached only through PresetBrown1.
         */
        private val presetBlack0 = Color2(0x000000, 0.0f)
        /**
         * Built from the same argument as presetBlack0Alt, but it is a separate object, and
         * whether the two compare equal with == depends on Color2's equals. PresetCharcoal2
         * returns this one and PresetBlack0Alt returns the other.
         */
        private val presetBlack0Default = Color2(0x000000)
        private val presetBlack0Alt = Color2(0x000000)
        /**
         * Alpha is written as a fraction: 0.10f here, and 0.60, 0.15, 0.20 and 0.50 in the black
         * tints that follow. Each has a public getter with the matching name, except
         * presetBlack50, which is reached through PresetBlack50Alt.
         */
        private val presetBlack10 = Color2(0x000000, 0.10f)
        private val presetBlack60 = Color2(0x000000, 0.60f)
        private val presetBlack15 = Color2(0x000000, 0.15f)
        private val presetBlack20 = Color2(0x000000, 0.20f)
        private val presetBlack50 = Color2(0x000000, 0.50f)
        /**
         * White with no alpha argument. presetWhiteDefault and presetWhite0Alt repeat the same
         * call as separate objects. The three surface as PresetUmber1, PresetWhite and
         * PresetPine3, so all three getters give 0xFFFFFF.
         */
        private val presetWhite0 = Color2(0xFFFFFF)
        private val presetWhite10 = Color2(0xFFFFFF, 0.10f)
        private val presetWhite40 = Color2(0xFFFFFF, 0.40f)
        private val presetLightGrey0 = Color2(0xF0F0F0)
        private val presetPaleGrey0 = Color2(0xF8F8F8)
        private val presetPaleBlue0 = Color2(0xFAFAFA)
        private val presetSteel0 = Color2(0xCECECE)
        private val presetSlate0 = Color2(0xDDDDDD)
        private val presetBlueGrey0 = Color2(0xB5B5B5)
        private val presetCoolGrey0 = Color2(0xC3C3C3)
        private val presetMist0 = Color2(0xE4E4E4)
        private val presetFog0 = Color2(0xD4D4D4)
        /**
         * Same RGB as presetFog0 (0xD4D4D4), but with 0.15f alpha; PresetFog15 returns it.
         * PresetFog0 and PresetLavender0 both give the one-argument 0xD4D4D4, through presetFog0
         * and presetPaleSteel0.
         */
        private val presetFog15 = Color2(0xD4D4D4, 0.15f)
        private val presetIce0 = Color2(0xF8F9FA)
        private val presetFrost0 = Color2(0xF5F7F7)
        private val presetAsh0 = Color2(0xE6E8E7)
        private val presetWhiteDefault = Color2(0xFFFFFF)
        /**
         * The white tint getters do not match their numbers one to one. PresetWhite10 returns this
         * 0.07f value, PresetWhite5 returns presetWhite10 (0.10f) and PresetWhite7 returns
         * presetWhite20 (0.20f). From 0.25f upward the number in the getter name matches the
         * alpha, with 25 and 40 reached through their Alt getters.
         */
        private val presetWhite7 = Color2(0xFFFFFF, 0.07f)
        private val presetWhite20 = Color2(0xFFFFFF, 0.20f)
        private val presetWhite25 = Color2(0xFFFFFF, 0.25f)
        private val presetWhite50 = Color2(0xFFFFFF, 0.50f)
        private val presetWhite55 = Color2(0xFFFFFF, 0.55f)
        private val presetWhite60 = Color2(0xFFFFFF, 0.60f)
        private val presetWhite75 = Color2(0xFFFFFF, 0.75f)
        private val presetWhite80 = Color2(0xFFFFFF, 0.80f)
        private val presetCharcoal0 = Color2(0x303030)
        private val presetDarkGrey0 = Color2(0x333333)
        private val presetGraphite0 = Color2(0x353535)
        private val presetNavy0 = Color2(0x212B29)
        private val presetInk0 = Color2(0x282828)
        private val presetGreyBlue0 = Color2(0x656565)
        private val presetGreyBlue1 = Color2(0x666666)
        private val presetDusk0 = Color2(0x3B3B3B)
        private val presetGreyDark0 = Color2(0x404040)
        private val presetStone0 = Color2(0x474747)
        private val presetSilver0 = Color2(0x979797)
        private val presetPewter0 = Color2(0x505050)
        private val presetZinc0 = Color2(0x545454)
        private val presetSmoke0 = Color2(0x585858)
        private val presetGunmetal0 = Color2(0x5E5E5E)
        private val presetSlateBlue0 = Color2(0x5D5D5D)
        private val presetPearl0 = Color2(0x9C9C9C)
        private val presetPearl1 = Color2(0xA7A7A7)
        private val presetTeal0 = Color2(0x757575)
        private val presetOlive0 = Color2(0x494949)
        private val presetLilac0 = Color2(0xBBBBBB)
        /**
         * presetSlateBlue89 and its Alt twin both hold 0x5D5D5D at 0.89f, and presetGreyBlue89 and
         * its Alt twin both hold 0x666666 at 0.89f. PresetSlateBlue89 and PresetGreyBlue89 return
         * the first of each pair. PresetGreyBlue89Alt, however, returns presetSlateBlue89Alt
         * (0x5D5D5D), and PresetCharcoal75 returns presetGreyBlue89Alt (0x666666).
         */
        private val presetSlateBlue89 = Color2(0x5D5D5D, 0.89f)
        private val presetGreyBlue89 = Color2(0x666666, 0.89f)
        private val presetShade0 = Color2(0x444444)
        private val presetPaleSteel0 = Color2(0xD4D4D4)
        private val presetPaleLavender0 = Color2(0xDEDEDE)
        private val presetSand0 = Color2(0xE4E4E4)
        private val presetTaupe0 = Color2(0xB8B8B8)
        private val presetMoss0 = Color2(0x6E6E6E)
        private val presetDrab0 = Color2(0x3F3F3F)
        private val presetAsh1 = Color2(0x999999)
        private val presetCharcoal1 = Color2(0x222222)
        private val presetSage0 = Color2(0x424242)
        private val presetFern0 = Color2(0x4F4F4F)
        private val presetSteel1 = Color2(0xB5B5B5)
        private val presetInk1 = Color2(0x1C1C1C)
        /**
         * 0xCCCCCC is built twice, here and as presetPaleGrey2. The two copies are reached through
         * PresetDeepNavy0 and PresetGrass1 respectively.
         */
        private val presetPaleGrey1 = Color2(0xCCCCCC)
        private val presetAmber0 = Color2(0xB7C7C0)
        private val presetMidnight0 = Color2(0x1F1F1F)
        private val presetCobalt0 = Color2(0x383838)
        private val presetPaleGrey2 = Color2(0xCCCCCC)
        private val presetWhite0Alt = Color2(0xFFFFFF)
        private val presetWhite5 = Color2(0xFFFFFF, 0.05f)
        private val presetWhite8 = Color2(0xFFFFFF, 0.08f)
        private val presetDeepBlue0 = Color2(0x2F2F2F)
        private val presetSlateBlue89Alt = Color2(0x5D5D5D, 0.89f)
        private val presetGreyBlue89Alt = Color2(0x666666, 0.89f)
        private val presetRose0 = Color2(0xF3F3F3)
        private val presetCoral0 = Color2(0xDDDDDD)
        /**
         * From here to the end, every value has channels that differ from one another, unlike most
         * of the grey entries above. Only presetBlack50Alt, presetDeepNavy50 and presetCharcoal75
         * in this group pass an alpha.
         */
        private val presetIndigo0 = Color2(0x137A5A)
        private val presetIndigo1 = Color2(0x137A65)
        private val presetTealGrey0 = Color2(0x71F4CA)
        private val presetForest0 = Color2(0x30C092)
        private val presetPine0 = Color2(0x367A65)
        private val presetMarine0 = Color2(0x2EC193)
        private val presetPetrol0 = Color2(0x39A884)
        private val presetSky0 = Color2(0x9EFFE0)
        private val presetOcean0 = Color2(0x2B886B)
        private val presetAqua0 = Color2(0x43987D)
        private val presetSeafoam0 = Color2(0x58D78F)
        private val presetDeepNavy0 = Color2(0x126E51)
        /**
         * Holds 0x112720 at 0.50f and is returned by PresetStone1. PresetBlack50Alt returns
         * presetBlack50 (0x000000 at 0.50f) instead.
         */
        private val presetBlack50Alt = Color2(0x112720, 0.50f)
        /**
         * Shares the RGB of presetDeepNavy0 and presetDeepNavy0Alt (0x126E51) but adds 0.50f
         * alpha. It is reached through PresetBlack50Third. PresetCoral2 and PresetSlate5 return
         * the two copies built without alpha.
         */
        private val presetDeepNavy50 = Color2(0x126E51, 0.50f)
        private val presetCharcoal2 = Color2(0x189970)
        private val presetCharcoal75 = Color2(0x189970, 0.75f)
        private val presetSlateGrey0 = Color2(0x319971)
        private val presetClay0 = Color2(0x4FE8AC)
        private val presetSlate1 = Color2(0x216E51)
        private val presetMauve0 = Color2(0x58D7AF)
        private val presetPlum0 = Color2(0x3EC193)
        private val presetPurple0 = Color2(0x27E8AB)
        private val presetViolet0 = Color2(0x168361)
        private val presetDeepNavy0Alt = Color2(0x126E51)
        /**
         * Two separate objects built with identical arguments. PresetBlack1Fourth returns
         * presetBlack1 and PresetBlack1Third returns presetBlack1Alt. PresetBlack1Alt and
         * PresetBlack1Bis return presetSteel1 (0xB5B5B5) and presetAmber0 (0xB7C7C0) instead.
         */
        private val presetBlack1 = Color2(0x007A56)
        private val presetBlack1Alt = Color2(0x007A56)
        private val presetOliveDrab0 = Color2(0x5BD7AF)
        private val presetLeaf0 = Color2(0x25765C)
        private val presetGrass0 = Color2(0x5CFFCB)
        private val presetPistachio0 = Color2(0x54E8B9)
        private val presetJade0 = Color2(0x3D9E80)
        private val presetMint0 = Color2(0x5FE8BD)
        /**
         * presetPine1 (0x26FFBE) and presetPine2 (0x26FFBB) differ only in the blue byte.
         * PresetMint0 returns the first and PresetPine2 the second.
         */
        private val presetPine1 = Color2(0x26FFBE)
        private val presetPine2 = Color2(0x26FFBB)
        private val presetEmerald0 = Color2(0x1FD59C)
        private val presetRed0 = Color2(0x00DEA9)
        private val presetMaroon0 = Color2(0x0D5640)
        private val presetBrick0 = Color2(0x4DB597)
        private val presetWine0 = Color2(0x28FFBB)
        private val presetPlumWine0 = Color2(0x28594A)
        private val presetBurgundy0 = Color2(0x27493E)
        private val presetRust0 = Color2(0x2F7863)
        private val presetCopper0 = Color2(0x4F5D41)
        private val presetBrown0 = Color2(0x394132)
        private val presetUmber0 = Color2(0x242928)
        private val presetSienna0 = Color2(0x49DAAC)
        private val presetChestnut0 = Color2(0x303D39)
        private val presetPlumDark0 = Color2(0x1B4D42)
        /**
         * presetGold0 (0x7AFBC2) and presetGoldBright0 (0x7AFBC0) differ only in the last byte.
         * They are exposed as PresetSlateBlue5 and PresetCarbon2.
         */
        private val presetGold0 = Color2(0x7AFBC2)
        private val presetBronze0 = Color2(0x2D403A)
        private val presetOchre0 = Color2(0x223934)
        private val presetMustard0 = Color2(0x24E6A8)
        private val presetKhaki0 = Color2(0x1A4E43)
        private val presetBlack2 = Color2(0x1F4D3E)
        private val presetBlack3 = Color2(0x127A5A)
        private val presetGoldBright0 = Color2(0x7AFBC0)
        private val presetAzure0 = Color2(0x055038)
        private val presetCerulean0 = Color2(0x064B35)
        private val presetSapphire0 = Color2(0x252928)
        /**
         * presetCyan0 (0x8A2A14) and presetCyanLight0 (0x8A2914) differ only in the green byte.
         * They are reached through PresetBrick1 and PresetMaroon1.
         */
        private val presetCyan0 = Color2(0x8A2A14)
        private val presetCyanLight0 = Color2(0x8A2914)
        private val presetLavender1 = Color2(0xDF4525)
        private val presetOrchid0 = Color2(0xA63838)
        private val presetPeach0 = Color2(0xFF6666)
        private val presetApricot0 = Color2(0xFF8888)
        private val presetBlush0 = Color2(0xE14D53)
        private val presetCream0 = Color2(0xFFDF1B)
        private val presetTeal1 = Color2(0x1A5E48)
        private val presetNavyDeep0 = Color2(0x006047)
        private val presetSlateBlue2 = Color2(0x064A3A)
        private val presetSlateBlue3 = Color2(0x275C4D)
        private val presetSlateBlue4 = Color2(0x1B3B32)

        /**
         * Each public property is a read-only getter that returns one private instance. The colour
         * a caller gets is fixed by the getter body, not by the public name. For example,
         * PresetBlack2 gives presetBlack2 (0x1F4D3E), but the next getter, PresetOrchid0, gives
         * presetDarkGrey0 (0x333333).
         */
        val PresetBlack2: Color2
            get() = presetBlack2
        val PresetOrchid0: Color2
            get() = presetDarkGrey0
        val PresetPaleGrey1: Color2
            get() = presetCoolGrey0
        val PresetTeal1: Color2
            get() = presetTeal1
        val PresetSlateBlue2: Color2
            get() = presetGraphite0
        val PresetCharcoal0: Color2
            get() = presetSteel0
        val PresetSlateBlue4: Color2
            get() = presetSlateBlue4
        val PresetCobalt0: Color2
            get() = presetCobalt0
        val PresetFog0: Color2
            get() = presetFog0
        val PresetPlumDark0: Color2
            get() = presetPlumDark0
        val PresetDusk0: Color2
            get() = presetDusk0
        val PresetFog15: Color2
            get() = presetFog15
        val PresetBrown0: Color2
            get() = presetEmerald0
        val PresetDrab0: Color2
            get() = presetDrab0
        val PresetCoral0: Color2
            get() = presetSlate0
        val PresetGold0: Color2
            get() = presetSlate1
        val PresetRose0: Color2
            get() = presetGreyDark0
        /**
         * Returns presetMist0 (0xE4E4E4), built without an alpha argument. PresetMint1 yields the
         * same RGB through presetSand0, and the 0.25f white is PresetWhite25Alt.
         */
        val PresetWhite25: Color2
            get() = presetMist0
        val PresetBronze0: Color2
            get() = presetOchre0
        val PresetFern0: Color2
            get() = presetSage0
        val PresetIvory0: Color2
            get() = presetAsh0
        val PresetUmber0: Color2
            get() = presetUmber0
        val PresetShade0: Color2
            get() = presetShade0
        val PresetPaleSteel0: Color2
            get() = presetLightGrey0
        /**
         * Returns presetMustard0 (0x24E6A8) from the one-argument constructor. The white at 0.40f
         * alpha is reached through PresetWhite40Alt.
         */
        val PresetWhite40: Color2
            get() = presetMustard0
        val PresetSilver0: Color2
            get() = presetStone0
        val PresetFrost0: Color2
            get() = presetFrost0
        val PresetSapphire0: Color2
            get() = presetSapphire0
        val PresetCarbon0: Color2
            get() = presetOlive0
        val PresetSlateBlue0: Color2
            get() = presetPaleGrey0
        val PresetPistachio0: Color2
            get() = presetLeaf0
        val PresetTaupe0: Color2
            get() = presetFern0
        val PresetPaleGrey2: Color2
            get() = presetIce0
        val PresetPine2: Color2
            get() = presetPine2
        val PresetZinc0: Color2
            get() = presetPewter0
        val PresetSkyPale0: Color2
            get() = presetPaleBlue0
        val PresetMint0: Color2
            get() = presetPine1
        val PresetSlateGrey0: Color2
            get() = presetZinc0
        /**
         * The getter for presetWhiteDefault. PresetUmber1 and PresetPine3 also yield 0xFFFFFF, but
         * from separate objects built with the same argument.
         */
        val PresetWhite: Color2
            get() = presetWhiteDefault
        val PresetKhaki0: Color2
            get() = presetBurgundy0
        val PresetPewter0: Color2
            get() = presetSmoke0
        val PresetWhite10: Color2
            get() = presetWhite7
        val PresetCream0: Color2
            get() = presetSlateBlue3
        val PresetSmoke0: Color2
            get() = presetSlateBlue0
        val PresetWhite5: Color2
            get() = presetWhite10
        val PresetGreyBlue1: Color2
            get() = presetPurple0
        val PresetGreyBlue89Alt: Color2
            get() = presetSlateBlue89Alt
        val PresetWhite7: Color2
            get() = presetWhite20
        val PresetBlueGreyDeep0: Color2
            get() = presetPlumWine0
        val PresetSlateBlue89: Color2
            get() = presetSlateBlue89
        val PresetWhite25Alt: Color2
            get() = presetWhite25
        val PresetGreyDark0: Color2
            get() = presetWine0
        val PresetSlate1: Color2
            get() = presetGunmetal0
        val PresetWhite40Alt: Color2
            get() = presetWhite40
        val PresetLeaf0: Color2
            get() = presetBronze0
        val PresetBlack50: Color2
            get() = presetGreyBlue0
        val PresetWhite50: Color2
            get() = presetWhite50
        val PresetSilver1: Color2
            get() = presetOcean0
        val PresetDeepNavy50: Color2
            get() = presetGreyBlue1
        val PresetWhite55: Color2
            get() = presetWhite55
        val PresetPewter1: Color2
            get() = presetMarine0
        val PresetCharcoal75: Color2
            get() = presetGreyBlue89Alt
        val PresetWhite60: Color2
            get() = presetWhite60
        val PresetMist1: Color2
            get() = presetRust0
        val PresetGreyBlue89: Color2
            get() = presetGreyBlue89
        val PresetWhite75: Color2
            get() = presetWhite75
        val PresetAsh2: Color2
            get() = presetChestnut0
        val PresetClay0: Color2
            get() = presetMoss0
        val PresetWhite80: Color2
            get() = presetWhite80
        val PresetCarbon1: Color2
            get() = presetForest0
        val PresetMauve0: Color2
            get() = presetTeal0
        /**
         * Returns presetCream0 (0xFFDF1B), which has no alpha argument. The 0.60f white tint comes
         * from PresetWhite60.
         */
        val PresetWhite60Alt: Color2
            get() = presetCream0
        val PresetSlate2: Color2
            get() = presetSlateGrey0
        val PresetDeepBlue0: Color2
            get() = presetSilver0
        val PresetSlate3: Color2
            get() = presetPine0
        val PresetPlum0: Color2
            get() = presetAsh1
        val PresetCharcoal2: Color2
            get() = presetBlack0Default
        val PresetViolet0: Color2
            get() = presetBrown0
        val PresetPurple0: Color2
            get() = presetPearl0
        val PresetBlack0Alt: Color2
            get() = presetBlack0Alt
        val PresetGunmetal0: Color2
            get() = presetPetrol0
        val PresetDeepNavy0: Color2
            get() = presetPaleGrey1
        val PresetBlack15: Color2
            get() = presetBlack15
        val PresetOlive0: Color2
            get() = presetJade0
        val PresetViolet1: Color2
            get() = presetCoral0
        val PresetBlack10: Color2
            get() = presetBlack10
        val PresetLilac0: Color2
            get() = presetPlum0
        val PresetDeepNavy1: Color2
            get() = presetPearl1
        val PresetBlack20: Color2
            get() = presetBlack20
        val PresetCoral1: Color2
            get() = presetAqua0
        val PresetBlack1Alt: Color2
            get() = presetSteel1
        val PresetBlack50Alt: Color2
            get() = presetBlack50
        val PresetOchre0: Color2
            get() = presetSienna0
        val PresetBlack1Bis: Color2
            get() = presetAmber0
        val PresetBlack60: Color2
            get() = presetBlack60
        val PresetSky0: Color2
            get() = presetBrick0
        val PresetOliveDrab0: Color2
            get() = presetTaupe0
        val PresetBlack1Third: Color2
            get() = presetBlack1Alt
        val PresetPine0: Color2
            get() = presetCopper0
        val PresetLeaf1: Color2
            get() = presetLilac0
        /**
         * Returns presetNavyDeep0 (0x006047), as PresetWhite0Fourth returns presetCharcoal2
         * (0x189970). The 0xFFFFFF values are reached only through PresetWhite, PresetUmber1 and
         * PresetPine3.
         */
        val PresetWhite0Third: Color2
            get() = presetNavyDeep0
        val PresetSand1: Color2
            get() = presetClay0
        val PresetGrass1: Color2
            get() = presetPaleGrey2
        val PresetBlack1Fourth: Color2
            get() = presetBlack1
        val PresetJade1: Color2
            get() = presetPistachio0
        val PresetLavender0: Color2
            get() = presetPaleSteel0
        val PresetRed1: Color2
            get() = presetRed0
        val PresetMoss1: Color2
            get() = presetSeafoam0
        val PresetMidnight1: Color2
            get() = presetPaleLavender0
        val PresetAzure1: Color2
            get() = presetAzure0
        val PresetMoss2: Color2
            get() = presetMauve0
        val PresetMint1: Color2
            get() = presetSand0
        val PresetCerulean1: Color2
            get() = presetCerulean0
        val PresetOliveMuted0: Color2
            get() = presetOliveDrab0
        val PresetEmerald1: Color2
            get() = presetRose0
        val PresetSeafoam1: Color2
            get() = presetSlateBlue2
        val PresetAsh3: Color2
            get() = presetGrass0
        val PresetPine3: Color2
            get() = presetWhite0Alt
        val PresetRed2: Color2
            get() = presetMaroon0
        val PresetSlate4: Color2
            get() = presetMint0
        val PresetEmerald2: Color2
            get() = presetWhite5
        val PresetStone1: Color2
            get() = presetBlack50Alt
        val PresetSilver2: Color2
            get() = presetTealGrey0
        val PresetWhite8: Color2
            get() = presetWhite8
        val PresetCoral2: Color2
            get() = presetDeepNavy0
        val PresetCarbon2: Color2
            get() = presetGoldBright0
        val PresetMaroon1: Color2
            get() = presetCyanLight0
        /**
         * Gives 0x126E51 at 0.50f from presetDeepNavy50. This is the only getter here whose value
         * shares its RGB with the DeepNavy entries while also carrying an alpha.
         */
        val PresetBlack50Third: Color2
            get() = presetDeepNavy50
        val PresetSlateBlue5: Color2
            get() = presetGold0
        val PresetBrick1: Color2
            get() = presetCyan0
        val PresetSlate5: Color2
            get() = presetDeepNavy0Alt
        val PresetBlueSoft0: Color2
            get() = presetSky0
        val PresetWine1: Color2
            get() = presetOrchid0
        val PresetSteel2: Color2
            get() = presetBlack3
        val PresetPaleGrey3: Color2
            get() = presetInk1
        val PresetPlumWine1: Color2
            get() = presetLavender1
        val PresetSteel3: Color2
            get() = presetIndigo0
        val PresetSage1: Color2
            get() = presetMidnight0
        val PresetBurgundy1: Color2
            get() = presetBlush0
        val PresetInk2: Color2
            get() = presetIndigo1
        val PresetMidnight2: Color2
            get() = presetNavy0
        val PresetRust1: Color2
            get() = presetPeach0
        val PresetPaleGrey4: Color2
            get() = presetViolet0
        val PresetCharcoal3: Color2
            get() = presetCharcoal1
        val PresetCopper1: Color2
            get() = presetApricot0
        /**
         * presetCharcoal2 and presetCharcoal75 share 0x189970. This getter returns the one built
         * without alpha, and PresetWhite20Alt returns the 0.75f one.
         */
        val PresetWhite0Fourth: Color2
            get() = presetCharcoal2
        val PresetDarkNavy0: Color2
            get() = presetInk0
        val PresetBrown1: Color2
            get() = presetBlack0
        val PresetWhite20Alt: Color2
            get() = presetCharcoal75
        val PresetDeepBlue1: Color2
            get() = presetDeepBlue0
        val PresetUmber1: Color2
            get() = presetWhite0
        val PresetAsh4: Color2
            get() = presetKhaki0
        /**
         * Of the four Black50 getters, PresetBlack50Alt (0x000000) and PresetBlack50Third
         * (0x126E51) carry 0.50f alpha. PresetBlack50 (0x656565) and this getter (0x303030, from
         * presetCharcoal0) use the one-argument constructor.
         */
        val PresetBlack50Fourth: Color2
            get() = presetCharcoal0
        /**
         * Returns presetBlueGrey0 (0xB5B5B5). PresetBlack1Alt yields the same RGB from the
         * separate presetSteel1 object, so the two getters give equal channel values through
         * different instances.
         */
        val PresetSienna1: Color2
            get() = presetBlueGrey0
    }
}
