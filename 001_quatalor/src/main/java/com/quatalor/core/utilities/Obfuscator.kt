package com.quatalor.core.utilities

import android.util.Log
import java.security.MessageDigest

/** Provides a utility for obfuscating strings using an XOR cipher keyed with a salt. */
class Obfuscator constructor(saltSource: String) {

    //region Variables

    /** A 40-character hex string generated in the initialiser as the SHA-1 hash of the salt source */
    val salt = this.hashSaltUsingSHA1(saltSource)

    //endregion

    //region Private Methods

    private fun hashSaltUsingSHA1(input: String) : String {
        val HEX_CHARS = "0123456789ABCDEF"
        val bytes = MessageDigest.getInstance("SHA-1").digest(input.toByteArray(Charsets.UTF_8))
        val result = StringBuilder(2 * bytes.size)

        for (byte in bytes) {
            // Masking after the shift drops the sign extension of negative bytes, so byte 0xA3
            // gives "A" then "3".
            result.append(HEX_CHARS[byte.toInt().shr(4).and(0xf)])
            result.append(HEX_CHARS[byte.toInt().and(0xf)])
        }
        return result.toString()
    }

    //endregion

    //region Public Methods

    /** Obfuscates the input and logs the array of character codes that is needed to pass into the deobfuscateString function*/
    fun hexByObfuscatingString(input: String): String? {
        val obfuscatedString = this.reveal(input)
        //Prevent garbled strings from being displayed in the log
        if (input == this.reveal(obfuscatedString)) {

            val logString = StringBuilder()
            logString.append("var obfuscatedKey = arrayOf(")
            for (i in 0..(obfuscatedString.length - 1)) {
                val char = obfuscatedString[i]
                logString.append(char.toInt().toString())
                if (i != obfuscatedString.length - 1) {
                    logString.append(", ")
                } else {
                    logString.append(")")
                }
            }

            Log.d("Obfuscation", logString.toString())
            return obfuscatedString
        }
        return null
    }

    /** Converts the numeric array passed in to a string of characters, then XORs each character with the salt
     * to recover the original string*/
    fun deobfuscateString(input: IntArray): String? {
        var numericString = StringBuilder()
        for(i in 0..(input.count() - 1)){
            // Each Int keeps only its low 16 bits when turned into a Char.
            numericString.append(input[i].toChar())
        }

        return this.reveal(numericString.toString())
    }

    fun reveal(input: String): String {
        val inputChars = input.toCharArray()
        val saltChars = this.salt.toCharArray()

        for(i in 0..(inputChars.count() - 1)) {
            var inputChar = inputChars[i]
            // The 40-character salt repeats along the input, so index 41 is XORed with salt
            // character 1.
            var saltChar = saltChars[i % saltChars.count()]
            //We are using the numeric value for each character in a bit wise operation to form the string
            inputChars[i] = (inputChar.toInt() xor saltChar.toInt()).toChar()
        }

        return String(inputChars)
    }

    //endregion

}
