/*
 * Ten referral screen labels; each orderId equals the entry's ordinal, 0 through 9.
 */
package com.calbeza.membersmenumodule

enum class ReferralLabel(val orderId: Int) {
    BannerInviteFriends(0),
	Terms(1),
    YourCode(2),
    Share(3),
    ReferAFriend(4),
    Description(5),
    ReferralsRemaining(6),
    AmountEarned(7),
    OfferCompleted(8),
    ReferAFriendAllCaps(9);

}
