package com.syterix.wipos.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.syterix.wipos.R
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.viewmodel.LoginState

/**
 * Sign-in for an unactivated device: the owner's account e-mail and password, then, when the
 * account holds several businesses, the business to activate. Errors come from the licence view
 * model's [LoginState]; editing a field clears them.
 */
@Composable
fun LoginScreen(
    deviceId: String,
    loginState: LoginState,
    onLogin: (email: String, password: String) -> Unit,
    onSelectBusiness: (SupabaseAuth.BusinessInfo) -> Unit,
    onClearError: () -> Unit,
) {
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Card(Modifier.widthIn(max = 420.dp).padding(24.dp)) {
            Column(
                Modifier.padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Image(painterResource(R.drawable.wipos_logo), contentDescription = "WiPOS", modifier = Modifier.size(64.dp))
                Text("Sign in", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                when (loginState) {
                    is LoginState.SelectBusiness -> {
                        Text("Choose the business for this device")
                        loginState.businesses.forEach { biz ->
                            OutlinedButton(onClick = { onSelectBusiness(biz) }, modifier = Modifier.fillMaxWidth()) { Text(biz.name) }
                        }
                    }
                    else -> {
                        OutlinedTextField(
                            value = email, onValueChange = { email = it; onClearError() },
                            label = { Text("Email") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                        )
                        OutlinedTextField(
                            value = password, onValueChange = { password = it; onClearError() },
                            label = { Text("Password") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
                            visualTransformation = PasswordVisualTransformation(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                        )
                        when (loginState) {
                            is LoginState.Error -> Text(loginState.message, color = MaterialTheme.colorScheme.error)
                            LoginState.DeviceNotRegistered -> Text("This device is not registered for the account.", color = MaterialTheme.colorScheme.error)
                            else -> {}
                        }
                        if (loginState == LoginState.Loading) {
                            CircularProgressIndicator()
                        } else {
                            Button(
                                onClick = { onLogin(email.trim(), password) },
                                enabled = email.isNotBlank() && password.isNotEmpty(),
                                modifier = Modifier.fillMaxWidth(),
                            ) { Text("Sign in") }
                        }
                    }
                }
                Text("Device ID: $deviceId", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
