/*
 * Tests BrideDexHome family management against the hosts from Hosts.start. The first test creates
 * a family with rooms and adds a member by account. The second sets up two accounts so that one
 * account sees a family it was added to, next to its own family and a new one. It then checks
 * jumpFamily and currFamily across list reloads and across release followed by init.
 */
package com.bridedex.home

import com.bridedex.core.BrideDexCore
import com.bridedex.core.BrideDexEnvironment
import com.bridedex.core.entity.TSUser
import com.bridedex.core.utils.MD5
import com.bridedex.home.entity.TSFamily
import com.bridedex.home.entity.TSFamilyMember
import com.bridedex.home.entity.TSFamilyRoom
import com.bridedex.home.entity.TSRoomSent
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.Hosts

@RunWith(RobolectricTestRunner::class)
class BrideDexHomeTest {

    private val home get() = BrideDexHome.getInstance()

    /**
     * Fetches the family list. The second test also calls it only to reload, because a reload must
     * not change the chosen family.
     */
    private fun families() = Hosts.call<List<TSFamily>> { home.familyList(it) }!!

    @Test
    fun makesAFamilyWithRoomsAndAddsAMemberByAccount() {
        val s = Hosts.start()
        try {
            Hosts.initCloud(s)
            Hosts.login(s, "dave@example.com")
            Hosts.register(s, BrideDexEnvironment.instance.companyId, "erin@example.com", MD5.encryptMD5("secret"))

            Hosts.call<JsonObject> { home.addFamily("Beach house", listOf(TSRoomSent().apply { roomName = "Hall" }), it) }
            val beach = families().single { it.familyName == "Beach house" }
            Hosts.call<JsonObject> { home.addRoom(listOf("Garage"), beach.id, it) }
            Hosts.call<JsonObject> { home.addFamilyAccMember(beach.id, "erin@example.com", "Erin", 1, it) }

            val rooms = Hosts.call<List<TSFamilyRoom>> { home.familyRoomList(beach.id, it) }!!
            // The room passed with addFamily and the room added later both appear, in that order.
            assertEquals(listOf("Hall", "Garage"), rooms.map { it.roomName })
            val members = Hosts.call<List<TSFamilyMember>> { home.familyMemberList(beach.id, it) }!!
            // Compared as a set so member order does not matter; the family owner is listed
            // alongside the added member.
            assertEquals(setOf("dave@example.com", "erin@example.com"), members.map { it.email }.toSet())
        } finally {
            Hosts.releaseCloud()
            s.stop()
        }
    }

    @Test
    fun keepsTheChosenFamilyAcrossReloadsAndRestartsButNeverChoosesAnInvitation() {
        val s = Hosts.start()
        try {
            Hosts.initCloud(s)
            Hosts.register(s, BrideDexEnvironment.instance.companyId, "dave@example.com", MD5.encryptMD5("secret"))
            Hosts.login(s, "erin@example.com")
            // The account logged in first adds the registered account to its only family. After
            // that account logs in, the shared family appears in its list next to its own family.
            Hosts.call<JsonObject> { home.addFamilyAccMember(families().single().id, "dave@example.com", "Dave", 1, it) }
            Hosts.call<TSUser> { BrideDexCore.instance.appLogin("dave@example.com", "secret", it) }
            Hosts.call<JsonObject> { home.addFamily("Cabin", null, it) }

            val listed = families()
            // Right after login the current family is the first one listed.
            assertEquals(listed.first().id, home.currFamily().id)
            // The family with flag 2 must be refused by jumpFamily.
            assertFalse(home.jumpFamily(listed.single { it.flag == 2 }))
            val cabin = listed.single { it.familyName == "Cabin" }
            assertTrue(home.jumpFamily(cabin))
            // The reload must keep Cabin current, and so must release followed by init. That means
            // the choice is kept outside the in-memory instance.
            families()
            assertEquals(cabin.id, home.currFamily().id)
            home.release()
            home.init(RuntimeEnvironment.getApplication())
            assertEquals(cabin.id, home.currFamily().id)
        } finally {
            Hosts.releaseCloud()
            s.stop()
        }
    }
}
