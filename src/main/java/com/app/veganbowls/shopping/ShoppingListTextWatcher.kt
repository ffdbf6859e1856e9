/*
 * Shows the shopping list's clear icon on every text change while the text holds any
 * non-whitespace character, and hides it otherwise.
 */
package com.app.veganbowls.shopping

import android.text.Editable
import android.text.TextWatcher
import com.app.veganbowls.databinding.FragmentShoppingListBinding
import com.app.veganbowls.utility.hide
import com.app.veganbowls.utility.show

class ShoppingListTextWatcher(private val binding: FragmentShoppingListBinding) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun afterTextChanged(s: Editable?) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // A null sequence becomes the text "null" here, which counts as non-empty.
        if (s.toString().trim().isNotEmpty()) {
            binding.ivClear.show()
        } else {
            binding.ivClear.hide()
        }
    }
}
