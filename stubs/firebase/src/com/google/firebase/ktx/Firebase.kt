// Stand-in for Firebase's KTX entry point (com.google.firebase:firebase-common-ktx), which is not served
// to this build: the receiver of the Firebase.* extensions, such as Firebase.dynamicLinks.
package com.google.firebase.ktx

object Firebase
