package com.calbeza.membersmenumodule

import com.calbeza.gen6.data.MessageParser

/**
 * Message parser for the offers API.
 */
internal val offersProduct: MessageParser = MessageParser("OffersAPI")
