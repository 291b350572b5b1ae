package com.calbeza.gen6.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import java.io.File
import java.util.Properties

/** Attribute lookup on a record of the stand-in server's data, keyed as MessageParser keys it. */
class AttributeBlockTest {

    private fun code(key: String) = ComponentRegistry.fromCode((key[0].code shl 8) + key[1].code)

    @Test
    fun parsedKeysFindTheNamedAttributes() {
        val templates = Properties().apply { File("stubs/data/templates.properties").reader().use { load(it) } }
        val record = templates.getProperty("selection")
            .replace("\${id}", "1011").replace("\${name}", "Home").replace("\${odds}", "5/4")
        // "PA;ID=S1011;NA=Home;OD=5/4;|": the node type, then one attribute per ';'
        val fields = record.removeSuffix("|").split(';').filter { it.isNotEmpty() }
        assertSame(ComponentRegistry.selection, code(fields[0]))
        val block = AttributeBlock()
        for (field in fields.drop(1)) block.putBytes(code(field), field.substring(3).toByteArray())

        assertEquals("S1011", block.getString(ComponentRegistry.id))
        assertEquals("Home", block[ComponentRegistry.name])
        assertEquals("5/4", block.getString(ComponentRegistry.STEM_DATA_ODDS))
        // written back as the record's attributes, in the order they came
        assertEquals("ID=S1011;NA=Home;OD=5/4;|", String(block.toByteArray()))
    }
}
