/*
 * Question-and-answer pairs, plain strings that default to empty.
 */
package com.app.veganbowls.model

class FaqModel {
    var faqList: ArrayList<FaqData> = ArrayList()
}

class FaqData {
    var question: String = ""
    var answer: String = ""
}
