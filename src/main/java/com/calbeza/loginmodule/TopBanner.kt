/*
 * Declares TopBanner as an empty class with no members.
 */
package com.calbeza.loginmodule

class TopBanner
