package com.calbeza.racingnavbar

import android.content.Context

/**
 * Nav bar page of the next races across meetings (market style rg). Its races are tiles like a
 * meeting's races; the nav bar view gives it 6 more height than a meeting page.
 */
class TopRacesNavBar(context: Context) : MeetingRaces(context)
